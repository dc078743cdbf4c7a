// Stand-in for the country_data library's World (it can't be had): plain placeholder flags,
// one for any language or country and one for the world.
package com.blongho.country_data;

import android.content.Context;
import acr.browser.lightning.R;

public final class World {
    private World() {}

    /** Nothing to load: the placeholders are app resources. */
    public static void init(Context context) {}

    /** The flag drawable of a language or country code: the placeholder for every code. */
    public static int getFlagOf(String languageOrCountry) { return R.drawable.flag_placeholder; }

    public static int getWorldFlag() { return R.drawable.flag_world; }
}
