/*
 * Sends text to an HTTP translation endpoint with OkHttp and parses the JSON array reply into the
 * translated text and the detected source language. translate calls onStartTranslation
 * synchronously, then delivers onError or both onCompleted overloads through a Handler bound to
 * the calling thread, so it must run on a thread with a Looper.
 */
package acr.browser.lightning.utils

import android.os.Handler
import java.io.IOException
import java.net.URLEncoder
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONArray

/**
 *
 * Translate manager that uses the Google translation API
 *
 */
class TranslateUtils {

    companion object {
        /** The translation service's address; the start command and tests point it at the stand-in. */
        @JvmStatic
        var serviceUrl = "https://translate.googleapis.com/translate_a/single"
    }

    interface OnTranslationCompleteListener {
        fun onStartTranslation()
        /**
         * On success both overloads are invoked and their default bodies are empty, so a listener
         * overrides whichever signature it needs.
         */
        fun onCompleted(text: String?, languageFrom: String) {}
        fun onCompleted(word: String, text: String?, languageFrom: String) {}
        fun onError(e: Exception)
    }

    /**
     * Read when each posted callback runs, so replacing it before a reply arrives redirects that
     * reply.
     */
    private var listener: OnTranslationCompleteListener? = null

    fun setOnTranslationCompleteListener(listener: OnTranslationCompleteListener?) {
        this.listener = listener
    }

    fun translate(value: String, toLang: String) {
        // Encoding keeps spaces and reserved characters in the text from breaking the query
        // string.
        val enc = URLEncoder.encode(value, "utf-8")

        val request = Request.Builder()
            .url("$serviceUrl?client=gtx&sl=auto&tl=$toLang&dt=t&q=$enc")
            .get().build()

        listener?.onStartTranslation()

        val handler = Handler()

        val client = OkHttpClient()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                handler.post {
                    listener?.onError(e)
                }
            }

            override fun onResponse(call: Call, response: Response) {
                var languageFrom: String = ""
                val translated = StringBuilder()
                try {
                    // Expects index 0 to hold rows whose first element is a translated segment and
                    // index 2 to hold the source language; rows ["Hola ", ...] and ["mundo", ...]
                    // concatenate to "Hola mundo". A null body or any other shape goes to onError.
                    val retObject = JSONArray(response.body?.string())
                    languageFrom = retObject.getString(2)
                    val retArray = retObject.getJSONArray(0)
                    for (i in 0 until retArray.length()) {
                        val row = retArray.getJSONArray(i)
                        translated.append(row.get(0).toString())
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    handler.post {
                        listener?.onError(e)
                    }
                    return
                }

                handler.post {
                    listener?.onCompleted(translated.toString(), languageFrom)
                    listener?.onCompleted(value, translated.toString(), languageFrom)
                }
            }
        })
    }
}
