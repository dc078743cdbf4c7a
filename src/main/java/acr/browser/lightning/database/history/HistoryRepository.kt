package acr.browser.lightning.database.history

import acr.browser.lightning.database.HistoryEntry
import io.reactivex.Completable
import io.reactivex.Single

/**
 * The repository that manages the user history. Provides different ordering options.
 *
 */
interface HistoryRepository {

    /**
     * Get a list of the last visited history entries sorted by last visited
     * time.
     *
     * @param count 限制数量
     * @param filesOnly 只获取文件
     * @param webOnly 只获取网页
     */
    fun lastVisitedHistoryEntries(count: Int,filesOnly: Boolean, webOnly: Boolean): Single<List<HistoryEntry>>

    /**
     * Get a list of the last hundred visited history entries sorted by last visited
     * time.
     */
    fun lastHundredVisitedHistoryEntries(): Single<List<HistoryEntry>>

    /**
     * Delete all history.
     *
     * @return a [Completable] that completes when finished.
     */
    fun deleteHistory(): Completable

    /**
     * Delete a single history entry.
     *
     * @param url the url to delete.
     * @return a [Completable] that completes when finished.
     */
    fun deleteHistoryEntry(url: String): Completable

    /**
     * Visit a history entry.
     *
     * @param url the url that was visited.
     * @param isBook is the favourite website file.
     * @return a [Completable] that completes when finished.
     */
    fun visitHistoryEntry(url: String, title: String, isBook: Boolean = false): Completable

    /**
     * Unlike the other queries this takes no limit, so the size of the emitted list is left to the
     * implementation.
     */
    fun findHistoryEntriesContaining(query: String): Single<List<HistoryEntry>>

    /**
     * Returns a plain Long rather than a reactive type, so the count runs synchronously on the
     * caller's thread.
     */
    fun getHistoryEntriesCount(): Long

}
