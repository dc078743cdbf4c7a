/*
 * Stores visits in a single SQLite table. visitHistoryEntry updates a url's row if it exists and
 * inserts only otherwise, so writes through it never duplicate a url. Each public operation except
 * the count is a Completable or Single that does its work only when subscribed, so the caller
 * chooses the thread. MainActivity uses its single-thread database scheduler. All queries go
 * through entries(), which sorts newest first and maps each row by column position.
 */
package acr.browser.lightning.database.history

import acr.browser.lightning.database.HistoryEntry
import acr.browser.lightning.database.databaseDelegate
import android.app.Application
import android.content.ContentValues
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import io.reactivex.Completable
import io.reactivex.Single
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The database that holds the user's visits, one row per url.
 */
@Singleton
class HistoryDatabase @Inject constructor(
        application: Application
) : SQLiteOpenHelper(application, DATABASE_NAME, null, DATABASE_VERSION), HistoryRepository {

    /**
     * Every use reads helper.writableDatabase again, reads included.
     */
    private val database by databaseDelegate()

    override fun onCreate(db: SQLiteDatabase) {
        // bindToHistoryEntry reads columns by position, so this column order must stay as it is.
        db.execSQL("CREATE TABLE " + TABLE_HISTORY + "( " +
                KEY_ID + " INTEGER PRIMARY KEY, " +
                KEY_URL + " TEXT, " +
                KEY_TITLE + " TEXT, " +
                KEY_IS_BOOK + " INTEGER, " +
                KEY_TIME_VISITED + " INTEGER)")
    }

    // Any version change drops every stored visit and starts with an empty table.
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS $TABLE_HISTORY")
        onCreate(db)
    }

    override fun deleteHistory(): Completable = Completable.fromAction {
        // Deletes every row, then closes the database. The next use reopens it through the
        // delegate.
        database.delete(TABLE_HISTORY, null, null)
        database.close()
    }

    override fun deleteHistoryEntry(url: String): Completable = Completable.fromAction {
        // Removes every row with exactly this url.
        database.delete(TABLE_HISTORY, "$KEY_URL = ?", arrayOf(url))
    }

    /**
     * A url already stored gets the new title, time and kind; a new one is inserted.
     */
    override fun visitHistoryEntry(url: String, title: String, isBook: Boolean): Completable =
            Completable.fromAction {
                val values = ContentValues().apply {
                    put(KEY_URL, url)
                    put(KEY_TITLE, title)
                    put(KEY_IS_BOOK, if (isBook) 1 else 0)
                    // Milliseconds since the epoch, which entries() sorts on.
                    put(KEY_TIME_VISITED, System.currentTimeMillis())
                }
                // update returns the number of rows changed. 0 means the url is new, so the row is
                // inserted instead.
                if (database.update(TABLE_HISTORY, values, "$KEY_URL = ?", arrayOf(url)) == 0) {
                    database.insert(TABLE_HISTORY, null, values)
                }
            }

    /**
     * Newest first. If both flags are set, filesOnly wins and only book rows are returned.
     */
    override fun lastVisitedHistoryEntries(count: Int, filesOnly: Boolean, webOnly: Boolean): Single<List<HistoryEntry>> {
        // For example, filesOnly=false and webOnly=true selects "is_book = 0". With both flags
        // false there is no filter.
        val filter = when {
            filesOnly -> "$KEY_IS_BOOK = 1"
            webOnly -> "$KEY_IS_BOOK = 0"
            else -> null
        }
        // count becomes the query's LIMIT, and the query runs only on subscribe.
        return Single.fromCallable { entries(filter, null, count) }
    }

    override fun lastHundredVisitedHistoryEntries(): Single<List<HistoryEntry>> =
            Single.fromCallable { entries(null, null, 100) }

    /**
     * Every entry whose title or url contains the query, newest first.
     */
    override fun findHistoryEntriesContaining(query: String): Single<List<HistoryEntry>> =
            Single.fromCallable {
                val like = "%$query%"
                // The query is bound as an argument, not spliced into the SQL. For example, "news"
                // matches any title or url that contains it.
                entries("$KEY_TITLE LIKE ? OR $KEY_URL LIKE ?", arrayOf(like, like), null)
            }

    /**
     * Runs at once on the calling thread, not deferred like the other reads.
     */
    override fun getHistoryEntriesCount(): Long = DatabaseUtils.queryNumEntries(database, TABLE_HISTORY)

    /**
     * Ties on time are broken by the higher id first. A null limit returns every matching row.
     */
    private fun entries(selection: String?, args: Array<String>?, limit: Int?): List<HistoryEntry> =
            database.query(TABLE_HISTORY, null, selection, args, null, null,
                    "$KEY_TIME_VISITED DESC, $KEY_ID DESC", limit?.toString()).use { cursor ->
                val entries = ArrayList<HistoryEntry>()
                // The cursor is closed by use once the list is built.
                while (cursor.moveToNext()) {
                    entries.add(bindToHistoryEntry(cursor))
                }
                entries
            }

    // Columns by position, in the CREATE TABLE order (id, url, title, is_book, time).
    private fun bindToHistoryEntry(cursor: Cursor) = HistoryEntry(
            url = cursor.getString(1),
            title = cursor.getString(2),
            isBook = cursor.getInt(3) == 1,
            lastTimeVisited = cursor.getLong(4)
    )

    companion object {
        // Raising this number runs onUpgrade, which drops every stored visit.
        private const val DATABASE_VERSION = 1
        private const val DATABASE_NAME = "historyManager"
        private const val TABLE_HISTORY = "history"
        private const val KEY_ID = "id"
        private const val KEY_URL = "url"
        private const val KEY_TITLE = "title"
        private const val KEY_IS_BOOK = "is_book"
        private const val KEY_TIME_VISITED = "time"
    }
}
