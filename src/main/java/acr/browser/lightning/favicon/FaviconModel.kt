package acr.browser.lightning.favicon

import android.graphics.Bitmap
import android.net.Uri
import android.util.LruCache
import io.reactivex.Maybe

/**
 * Keeps in memory the favicons that tabs receive, one per host, for the most recent hosts.
 */
class FaviconModel {

    private val cache = LruCache<String, Bitmap>(CACHE_SIZE)

    /**
     * The icon cached for the url's host; empty when there is none or the url has no host.
     */
    fun faviconForUrl(url: String, @Suppress("UNUSED_PARAMETER") title: String): Maybe<Bitmap> =
        Maybe.fromCallable { hostOf(url)?.let { cache.get(it) } }

    /**
     * Keeps [bitmap] as the icon of the url's host; a url without a host is ignored.
     */
    fun cacheFaviconForUrl(bitmap: Bitmap, url: String) {
        hostOf(url)?.let { cache.put(it, bitmap) }
    }

    private fun hostOf(url: String): String? = Uri.parse(url).host?.takeIf { it.isNotEmpty() }

    companion object {
        private const val CACHE_SIZE = 100
    }
}
