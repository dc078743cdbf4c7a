// Stand-in for the Yandex AppMetrica analytics SDK (it can't be had): events go to the log.
package com.yandex.metrica;

import android.util.Log;

public final class YandexMetrica {
    private YandexMetrica() {}

    public static void reportEvent(String eventName) { Log.i("YandexMetrica", "event: " + eventName); }
}
