/*
 * Stores visit records for web hosts and books in one SQLite table and exposes them as RxJava
 * Completable and Single operations, which run only when subscribed. For web pages the row key is
 * the URL's host, so all pages on one host share a row; for books it is the full string passed in.
 * visitBookEntry bumps the visit count of an existing row or inserts a new row with count 1.
 * topBookEntries reads rows back, most visited first. bindToBookEntry reads columns by position,
 * so it depends on the column order created in onCreate.
 */
package acr.browser.lightning.database.books

import acr.browser.lightning.database.BookEntry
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

/**
 * The database that holds record of the user's visited books and web pages.
 */
@Singleton
class BooksDatabase @Inject
constructor(application: Application) : SQLiteOpenHelper(application, DATABASE_NAME, null, DATABASE_VERSION), BooksRepository {

    private val database by databaseDelegate()

    override fun onCreate(db: SQLiteDatabase) {
        val createBooksTable = "CREATE TABLE " + TABLE_BOOKS + "( " +
                KEY_ID + " INTEGER PRIMARY KEY, " +
                KEY_URL + " TEXT, " +
                KEY_HOST + " TEXT, " +
                KEY_TITLE + " TEXT, " +
                KEY_VISIT_COUNT + " INTEGER, " +
                KEY_IS_BOOK + " INTEGER, " +
                KEY_TIME_VISITED + " INTEGER)"

        db.execSQL(createBooksTable)
    }

    // Upgrading keeps no data: the table is dropped and rebuilt empty.
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS $TABLE_BOOKS")
        // Create tables again
        onCreate(db)
    }

    override fun deleteBooks(): Completable = Completable.fromAction {
        database.delete(TABLE_BOOKS, null, null)
        database.close()
    }

    override fun deleteBookEntry(urlFull: String, isBook:Boolean): Completable = Completable.fromAction {
        val host = if(isBook) urlFull else getHostUrl(urlFull)
        database.delete(TABLE_BOOKS, "$KEY_HOST = ?", arrayOf(host))
    }

    private fun getHostUrl(url: String): String {
        // The URL constructor throws MalformedURLException for strings without a known protocol,
        // so that input makes the returned Completable fail.
        return URL(url).host
    }

    override fun visitBookEntry(urlFull: String, title: String?, isBook:Boolean): Completable =
            Completable.fromAction {
                val host = if(isBook) urlFull else getHostUrl(urlFull)
                val newValues = ContentValues()
                // A null title is stored as an empty string, never as SQL NULL.
                newValues.put(KEY_TITLE, title ?: "")
                newValues.put(KEY_IS_BOOK, if (isBook) 1 else 0)
                newValues.put(KEY_TIME_VISITED, System.currentTimeMillis())

                // With a limit of "1", only the first row for this host is read to get the current
                // visit count.
                database.query(
                        false,
                        TABLE_BOOKS,
                        null,
                        "$KEY_HOST = ?",
                        arrayOf(host),
                        null,
                        null,
                        null,
                        "1"
                ).use { cursor ->
                    if (cursor.count > 0) {
                        cursor.moveToFirst()
                        val entry = bindToBookEntry(cursor)
                        // For example, a stored count of 3 is written back as 4; the update also
                        // replaces title, book flag and visit time on every row with that host,
                        // but leaves url unchanged.
                        val visits = entry.visitCount + 1
                        newValues.put(KEY_VISIT_COUNT, visits)

                        Log.d(TAG, "updateBookEntry: $host; visitCount = $visits")
                        database.update(TABLE_BOOKS, newValues, "$KEY_HOST = ?", arrayOf(host))
                    } else {
                        Log.d(TAG, "addBookEntry: $host; visitCount = 1")
                        // newValues is not used on this path; the inserted row takes all of its
                        // values from the BookEntry built here.
                        addBookEntry(BookEntry(urlFull, title ?: "", host, 1, isBook))
                    }
                }
            }

    override fun topBookEntries(count: Int, minVisitCount:Int, filesOnly:Boolean, webOnly:Boolean): Single<List<BookEntry>> {
        // "greater than min minus one" means at least minVisitCount; for example, 2 gives
        // "visit_count>1". When filesOnly and webOnly are both true, filesOnly wins and only books
        // are returned.
        var filter = "$KEY_VISIT_COUNT>${minVisitCount-1}"
        if(filesOnly || webOnly) {
            filter += if (filesOnly) " AND $KEY_IS_BOOK = 1" else " AND $KEY_IS_BOOK = 0"
        }

        return Single.fromCallable {
            // The limit is passed as a string, so count caps the number of rows after sorting by
            // visit count.
            database.query(
                    TABLE_BOOKS, null, filter, null, null,
                    null, "$KEY_VISIT_COUNT DESC", count.toString()
            ).use { cursor ->
                val entries = ArrayList<BookEntry>()

                while (cursor.moveToNext()) {

                    entries.add(bindToBookEntry(cursor))

                }

                entries
            }
        }
    }

    private fun addBookEntry(item: BookEntry) {
        database.insert(TABLE_BOOKS, null, item.toContentValues())
    }

    // Counts every row in the table, whether book or web.
    val historyEntriesCount: Long
        get() = DatabaseUtils.queryNumEntries(database, TABLE_BOOKS)

    companion object {

        private const val DATABASE_VERSION = 1

        private const val TAG = "BooksDatabase"

        private const val DATABASE_NAME = "booksManager"
        // Books table name
        private const val TABLE_BOOKS = "books"
        // Books Table Columns names
        private const val KEY_ID = "id"
        private const val KEY_URL = "url"
        private const val KEY_HOST = "host"
        private const val KEY_TITLE = "title"
        private const val KEY_VISIT_COUNT = "visit_count"
        private const val KEY_IS_BOOK = "is_book"
        private const val KEY_TIME_VISITED = "time"
    }

    private fun BookEntry.toContentValues(): ContentValues = ContentValues().apply {
        put(KEY_URL, url)
        put(KEY_HOST, host)
        put(KEY_TITLE, title)
        put(KEY_VISIT_COUNT, visitCount)
        put(KEY_IS_BOOK, if (isBook) 1 else 0)
        put(KEY_TIME_VISITED, lastTimeVisited)
    }
    // Indexes 1 to 6 follow the column order in onCreate, with id at index 0; reordering or adding
    // columns there shifts these reads.
    private fun bindToBookEntry(cursor:Cursor): BookEntry {
        val url = cursor.getString(1)
        val host = cursor.getString(2)
        val title = cursor.getString(3)
        val visitCount = cursor.getInt(4)
        val isBook = cursor.getInt(5) == 1
        val lastTimeVisited = cursor.getLong(6)

        return BookEntry(url, title, host, visitCount, isBook, lastTimeVisited)
    }

}
