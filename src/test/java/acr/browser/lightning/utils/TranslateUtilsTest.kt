/*
 * Runs TranslateUtils against a local HttpServer that sends one fixed body to every request. It
 * covers a reply made of several segments, a reply of the wrong shape, and a service that is no
 * longer running. serve points the shared TranslateUtils.serviceUrl at the server, and tearDown
 * stops the server and restores the URL captured when the test instance was created.
 */
package acr.browser.lightning.utils

import acr.browser.lightning.idleUntil
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TranslateUtilsTest {
    /**
     * Read when the test instance is created, before serve changes the shared URL.
     */
    private val defaultUrl = TranslateUtils.serviceUrl
    private var server: HttpServer? = null

    @After
    fun tearDown() {
        server?.stop(0)
        TranslateUtils.serviceUrl = defaultUrl
    }

    /** Serves [body] to every request on a local port and points TranslateUtils at it. */
    private fun serve(body: String) {
        // Port 0 lets the system choose a free port, which is read back from address.port.
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            createContext("/") { ex ->
                val bytes = body.toByteArray()
                // The length is the byte count of the UTF-8 body, not its character count; each
                // Cyrillic letter takes two bytes.
                ex.sendResponseHeaders(200, bytes.size.toLong())
                ex.responseBody.use { it.write(bytes) }
            }
            start()
        }
        TranslateUtils.serviceUrl = "http://127.0.0.1:${server!!.address.port}/translate_a/single"
    }

    /** [word, translation, source language] on success, or [the exception]. */
    private fun translate(text: String): List<Any?> {
        // Set by whichever listener callback runs; idleUntil waits until it is set.
        var result: List<Any?>? = null
        TranslateUtils().apply {
            setOnTranslationCompleteListener(object : TranslateUtils.OnTranslationCompleteListener {
                override fun onStartTranslation() {}
                override fun onCompleted(word: String, text: String?, languageFrom: String) {
                    result = listOf(word, text, languageFrom)
                }
                override fun onError(e: Exception) {
                    result = listOf(e)
                }
            })
            // Asks for a translation into "ru".
            translate(text, "ru")
        }
        idleUntil { result != null }
        return result!!
    }

    @Test
    fun joinsTheSegmentsAndReadsTheSourceLanguage() {
        serve("""[[["Привет, ","Hello, ",null],["мир","world",null]],null,"en"]""")
        // Worked: the first elements of the segments, "Привет, " and "мир", join to "Привет, мир",
        // and the third top-level item, "en", is read as the source language.
        assertEquals(listOf("Hello, world", "Привет, мир", "en"), translate("Hello, world"))
    }

    @Test
    fun badReplyOrNoServiceReportsAnError() {
        // A JSON object instead of the expected array ends in onError.
        serve("""{"error":1}""")
        assertTrue(translate("cat").single() is Exception)
        // Once the server stops, the port no longer answers, so the second request fails too.
        // Clearing server keeps tearDown from stopping it again.
        server!!.stop(0)
        server = null
        assertTrue(translate("cat").single() is Exception)
    }
}
