/*
 * Keeps a SQLite table of visited pages and books, with one row per key: a web page's host, or a
 * book's full URL. visitFavouriteEntry looks up that key and either raises the row's visit count
 * or inserts a new row with a count of one. topFavouriteEntries reads rows back sorted by visit
 * count. The repository operations are wrapped in Completable or Single, so no database work runs
 * until they are subscribed. Rows become FavouriteEntry objects by column position, which ties
 * bindToFavouriteEntry to the column order in onCreate.
 */
package acr.browser.lightning.database.favourites

import acr.browser.lightning.database.FavouriteEntry
import acr.browser.lightning.database.databaseDelegate
import android.app.Application
import android.content.ContentValues
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log
import io.reactivex.Completable
import io.reactivex.Single
import java.net.URL
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class FavouritesDatabase @Inject constructor(
        application: Application
) : SQLiteOpenHelper(application, DATABASE_NAME, null, DATABASE_VERSION), FavouritesRepository {

    private val database: SQLiteDatabase by databaseDelegate()

    override fun onCreate(db: SQLiteDatabase) {
        // The host column is not declared unique; one row per key holds because
        // visitFavouriteEntry queries before it inserts. The id is an INTEGER PRIMARY KEY, so
        // SQLite assigns it when an insert leaves it out.
        db.execSQL("CREATE TABLE " + TABLE_FAVOURITE + "( " +
                KEY_ID + " INTEGER PRIMARY KEY, " +
                KEY_URL + " TEXT, " +
                KEY_HOST + " TEXT, " +
                KEY_TITLE + " TEXT, " +
                KEY_VISIT_COUNT + " INTEGER, " +
                KEY_IS_BOOK + " INTEGER, " +
                KEY_TIME_VISITED + " INTEGER)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Any version change drops the table, so all stored visit counts are lost on upgrade.
        db.execSQL("DROP TABLE IF EXISTS $TABLE_FAVOURITE")
        onCreate(db)
    }

    override fun deleteFavourites(): Completable = Completable.fromAction {
        database.apply {
            delete(TABLE_FAVOURITE, null, null)
            close()
        }
    }

    override fun deleteFavouriteEntry(urlFull: String, isBook: Boolean): Completable = Completable.fromAction {
        // Books are keyed by their full URL, web pages by host
        val host = if(isBook) urlFull else getHostUrl(urlFull)
        database.delete(TABLE_FAVOURITE, "$KEY_HOST = ?", arrayOf(host))
    }

    private fun getHostUrl(url: String): String {
        return URL(url).host
    }

    override fun visitFavouriteEntry(urlFull: String, title: String?, isBook: Boolean): Completable = Completable.fromAction {
        val host = if(isBook) urlFull else getHostUrl(urlFull)
        val values = ContentValues()
        values.put(KEY_TITLE, title ?: "")
        values.put(KEY_IS_BOOK, if (isBook) 1 else 0)
        values.put(KEY_TIME_VISITED, System.currentTimeMillis())
        // Limit "1" reads only the first matching row to get its current count, but the update
        // below rewrites every row with that host.
        database.query(false, TABLE_FAVOURITE, null,
                "$KEY_HOST = ?", arrayOf(host),
                null, null, null, "1").use { cursor ->
            if (cursor.count > 0) {
                cursor.moveToFirst()
                // A stored count of 3 becomes 4. Title and time are overwritten too, with an empty
                // title when none is given.
                val newVisitCount = bindToFavouriteEntry(cursor).visitCount + 1
                values.put(KEY_VISIT_COUNT, newVisitCount)
                Log.d(TAG, "updateFavouriteEntry: $host; visitCount = $newVisitCount")
                database.update(TABLE_FAVOURITE, values, "$KEY_HOST = ?", arrayOf(host))
            } else {
                Log.d(TAG, "addFavouriteEntry: $host; visitCount = 1")
                // This path builds the row through toContentValues, not from the values prepared
                // above.
                addFavouriteEntry(FavouriteEntry(urlFull, title ?: "", host, 1, isBook))
            }
        }
    }

    override fun topFavouriteEntries(count: Int, minVisitCount: Int, filesOnly: Boolean, webOnly: Boolean): Single<List<FavouriteEntry>> = Single.fromCallable {
        // minVisitCount is the least visit count kept, as in the books query. If both flags are
        // set, filesOnly wins.
        val where = "$KEY_VISIT_COUNT>=$minVisitCount" +
                if (filesOnly || webOnly) {
                    // Example: filesOnly false, webOnly true and minVisitCount 2 give
                    // "visit_count>=2 AND is_book = 0".
                    if (filesOnly) {
                        " AND $KEY_IS_BOOK = 1"
                    } else {
                        " AND $KEY_IS_BOOK = 0"
                    }
                } else ""
        database.query(TABLE_FAVOURITE,
                null, where, null, null, null,
                "$KEY_VISIT_COUNT DESC", count.toString()).use { cursor ->
            val favouriteEntryList = mutableListOf<FavouriteEntry>()
            while (cursor.moveToNext()) {
                favouriteEntryList.add(bindToFavouriteEntry(cursor))
            }
            favouriteEntryList
        }
    }

    private fun addFavouriteEntry(item: FavouriteEntry) {
        database.insert(TABLE_FAVOURITE, null, toContentValues(item))
    }

    fun getHistoryEntriesCount(): Long {
        // Counts every row in the table, books and web pages alike.
        return DatabaseUtils.queryNumEntries(database, TABLE_FAVOURITE)
    }

    private fun toContentValues(entry: FavouriteEntry) = ContentValues().apply {
        put(KEY_URL, entry.url)
        put(KEY_HOST, entry.host)
        put(KEY_TITLE, entry.title)
        put(KEY_VISIT_COUNT, entry.visitCount)
        // Booleans are stored as 1 or 0, matching the == 1 check when rows are read back.
        put(KEY_IS_BOOK, if (entry.isBook) 1 else 0)
        put(KEY_TIME_VISITED, entry.lastTimeVisited)
    }

    private fun bindToFavouriteEntry(cursor: Cursor):FavouriteEntry {
        // The null projection returns all columns in onCreate order (1 url, 2 host, 3 title, 4
        // visit count, 5 is_book, 6 time), so reordering the table's columns breaks this mapping.
        return FavouriteEntry(
                cursor.getString(1),
                cursor.getString(3),
                cursor.getString(2),
                cursor.getInt(4),
                cursor.getInt(5) == 1,
                cursor.getLong(6)
        )
    }

    companion object {
        /**
         * Raising this number makes onUpgrade drop and recreate the table.
         */
        private const val DATABASE_VERSION = 1

        private const val TAG = "FavouritesDatabase"
        // Database Name
        private const val DATABASE_NAME = "favouriteManager"
        // Favourite/History table name
        private const val TABLE_FAVOURITE = "favourites"
        // Favourite Table Columns names
        private const val KEY_ID = "id"
        private const val KEY_IS_BOOK = "is_book"
        private const val KEY_TITLE = "title"
        private const val KEY_URL = "url"
        private const val KEY_HOST = "host"
        private const val KEY_VISIT_COUNT = "visit_count"
        private const val KEY_TIME_VISITED = "time"
    }

}
