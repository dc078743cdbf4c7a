package acr.browser.lightning.utils

import android.content.Context
import java.io.File

object Utils {

    /**
     * Copies the asset [fileName] into the app's files dir, replacing any earlier copy, and
     * returns the copy.
     */
    @JvmStatic
    fun copyAsset(context: Context, fileName: String): File {
        val file = File(context.filesDir, fileName)
        context.assets.open(fileName).use { input ->
            file.outputStream().use { input.copyTo(it) }
        }
        return file
    }
}
