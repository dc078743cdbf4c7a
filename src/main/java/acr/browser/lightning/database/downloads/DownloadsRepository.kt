/*
 * Declares a storage contract for download entries looked up by URL. Results are wrapped in RxJava
 * types, except count(), which returns a plain Long.
 */
package acr.browser.lightning.database.downloads

import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Single

interface DownloadsRepository {

    fun addDownloadIfNotExists(entry: DownloadEntry): Single<Boolean>

    fun addDownloadsList(downloadEntries: List<DownloadEntry>): Completable

    fun isDownload(url: String): Single<Boolean>

    fun deleteDownload(url: String): Single<Boolean>

    fun count(): Long

    fun deleteAllDownloads(): Completable

    fun getAllDownloads(): Single<List<DownloadEntry>>

    fun findDownloadForUrl(url: String): Maybe<DownloadEntry>

}
