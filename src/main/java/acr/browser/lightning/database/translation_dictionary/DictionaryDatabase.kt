/*
 * Stores translated words and user folders in a single SQLite table and exposes them as RxJava
 * Completables and Singles that do their work only when subscribed. Words and folders share one
 * row layout: a folder is a row with is_folder set to 1, an empty word and a folder name, and any
 * row points to its containing folder through parent_id. Writes go through addDictionaryEntry,
 * addFolder, moveElements and the delete methods, and the query methods rebuild rows through
 * bindToDictionaryEntry. That method reads columns by position, so it depends on the column order
 * in onCreate.
 */
package acr.browser.lightning.database.translation_dictionary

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
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class DictionaryDatabase
/**
 * Acts as the schema owner, through the SQLiteOpenHelper callbacks, and as the
 * DictionaryRepository implementation that callers use for every read and write.
 */
@Inject constructor(application: Application) : SQLiteOpenHelper(application, DATABASE_NAME, null, DATABASE_VERSION), DictionaryRepository {

    companion object {
        private const val TAG: String = "DictionaryDatabase"

        // All Static variables
        // Database Version
        private const val DATABASE_VERSION: Int = 1

        // Database Name
        private const val DATABASE_NAME: String = "dictionaryManager"

        // dictionary table name
        private const val TABLE_DICTIONARY: String = "dictionary"

        // dictionary Table Columns names
        private const val KEY_ID: String = "id"

        private const val KEY_WORD: String = "word"

        private const val KEY_TRANSLATION: String = "translation"

        private const val KEY_LANGUAGE_FROM: String = "language_from"

        private const val KEY_LANGUAGE_TO: String = "language_to"

        private const val KEY_TIME_TRANSLATION: String = "time_translation"

        /**
         * Holds the id of the folder row that contains this row; addFolder turns a null parent
         * into 0, which marks the top level.
         */
        private const val KEY_PARENT_ID: String = "parent_id"

        /**
         * Stored as 1 or 0, and read back as true for any value above 0.
         */
        private const val KEY_IS_FOLDER: String = "is_folder"

        private const val KEY_FOLDER_NAME: String = "folder_name"
    }

    // All queries and writes below use this handle, never the db parameter passed to the helper
    // callbacks.
    private val database by databaseDelegate()

    override fun onCreate(db: SQLiteDatabase) {
        // The column order here must match the indexes 0 to 8 that bindToDictionaryEntry reads,
        // because queries that pass null columns return columns in table order.
        val createdTableQuery = "CREATE TABLE " + TABLE_DICTIONARY + "( " +
                KEY_ID + " INTEGER PRIMARY KEY, " +
                KEY_WORD + " TEXT, " +
                KEY_TRANSLATION + " TEXT, " +
                KEY_LANGUAGE_FROM + " TEXT, " +
                KEY_LANGUAGE_TO + " TEXT, " +
                KEY_TIME_TRANSLATION + " INTEGER, " +
                KEY_PARENT_ID + " INTEGER, " +
                KEY_IS_FOLDER + " INTEGER, " +
                KEY_FOLDER_NAME + " TEXT)"

        db.execSQL(createdTableQuery)
    }

    // Any version change drops the table, so all stored words and folders are lost, and then the
    // table is rebuilt empty.
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS $TABLE_DICTIONARY")

        // Create tables again
        onCreate(db)
    }

    // Removes every row, folders included, then closes the handle in the same action.
    override fun deleteDictionary(): Completable {
        return Completable.fromAction {
            database.delete(TABLE_DICTIONARY, null, null)
            database.close()
        }
    }

    // Deletes every row whose word matches exactly, not just the newest one.
    override fun deleteDictionaryEntry(word: String): Completable {
        return Completable.fromAction { database.delete(TABLE_DICTIONARY, "$KEY_WORD = ?", arrayOf(word)) }
    }

    // Inserts a new row when no row has this word yet; otherwise rewrites every row with that
    // word, refreshing its translation, languages, time and parent. Both language codes are
    // lowercased, so later lookups by language must use lowercase codes.
    override fun addDictionaryEntry(word: String, translation: String, languageFrom: String, languageTo: String, parentId: Long): Completable =
            Completable.fromAction {
                val currentTime = System.currentTimeMillis()

                val values = ContentValues().apply {
                    put(KEY_WORD, word)
                    put(KEY_TRANSLATION, translation)
                    put(KEY_LANGUAGE_FROM, languageFrom.lowercase())
                    put(KEY_LANGUAGE_TO, languageTo.lowercase())
                    put(KEY_TIME_TRANSLATION, currentTime)
                    put(KEY_PARENT_ID, parentId)
                    // A word entry is never a folder, and the update branch also resets these two
                    // columns on the matching rows.
                    put(KEY_IS_FOLDER, 0)
                    put(KEY_FOLDER_NAME, "")
                }

                // cursor check if entry exist
                database.query(false, TABLE_DICTIONARY, arrayOf(KEY_ID, KEY_WORD, KEY_TRANSLATION, KEY_LANGUAGE_FROM, KEY_LANGUAGE_TO,
                        KEY_TIME_TRANSLATION, KEY_PARENT_ID, KEY_IS_FOLDER, KEY_FOLDER_NAME), "$KEY_WORD = ?",
                        arrayOf(word), null, null, null, "1").use { cursor ->
                    if (cursor.count <= 0) {
                        // The insert goes through the private overload, which stores the entry
                        // through toContentValues.
                        addDictionaryEntry(DictionaryEntry(null, word, translation,
                                languageFrom.lowercase(), languageTo.lowercase(), currentTime, parentId, false))
                    } else {
                        // This branch matches on word alone, so it can change rows in several
                        // folders at once.
                        database.update(TABLE_DICTIONARY, values, "$KEY_WORD = ?", arrayOf(word))
                    }
                }
            }

    // Emits the new row id that SQLiteDatabase.insert returns, which is -1 when the insert fails.
    // Unlike addDictionaryEntry, the language is stored as given and not lowercased.
    override fun addFolder(language: String, folderName: String, parentId: Long?): Single<Long> {
        return Single.fromCallable {
            val currentTime = System.currentTimeMillis()
            val entry = DictionaryEntry(
                    id = null,
                    word = "",
                    translation = "",
                    languageFrom = language,
                    languageTo = "",
                    translationTimeMillis = currentTime,
                    parentId = parentId ?: 0,
                    isFolder = true,
                    folderName = folderName)
            addDictionaryEntry(entry)
        }
    }

    override fun findDictionaryEntriesContaining(query: String): Single<List<DictionaryEntry>> {
        return Single.fromCallable {
            // The query sits between two % wildcards, so "cat" matches "concatenate" in either the
            // word or the translation. An empty query gives "%%", which matches every row whose
            // word or translation is not null. A % or _ typed by the user also acts as a wildcard.
            val likePattern = "%$query%"

            val dictionaryEntryList = mutableListOf<DictionaryEntry>()
            // Results are newest first and capped at 1000 rows, and folder rows are included if
            // their text matches.
            database.query(TABLE_DICTIONARY, null, "$KEY_WORD LIKE ? OR $KEY_TRANSLATION LIKE ?", arrayOf(likePattern, likePattern),
                    null, null, "$KEY_TIME_TRANSLATION DESC", "1000").use { cursor ->
                while (cursor.moveToNext()) {
                    dictionaryEntryList.add(bindToDictionaryEntry(cursor))
                }
            }
            return@fromCallable dictionaryEntryList
        }
    }

    override fun findDictionaryEntriesContainingByLanguage(word: String, language: String): Single<List<DictionaryEntry>> {
        return Single.fromCallable {
            val likePattern = "%$word%"

            val dictionaryEntryList = mutableListOf<DictionaryEntry>()
            // The parentheses keep the language filter applied to both LIKE branches; without
            // them, a match on the translation would skip the language check.
            database.query(TABLE_DICTIONARY, null, "$KEY_LANGUAGE_FROM = ? AND ($KEY_WORD LIKE ? OR $KEY_TRANSLATION LIKE ?)",
                    arrayOf(language, likePattern, likePattern), null, null, "$KEY_TIME_TRANSLATION DESC", "1000").use { cursor ->
                while (cursor.moveToNext()) {
                    dictionaryEntryList.add(bindToDictionaryEntry(cursor))
                }
            }
            return@fromCallable dictionaryEntryList
        }
    }

    override fun lastHundredDictionaryEntries(): Single<List<DictionaryEntry>> {
        return Single.fromCallable {
            // Select All Query
            val dictionaryEntryList = mutableListOf<DictionaryEntry>()
            // Despite the method name, the cap passed here is 1000 rows.
            database.query(TABLE_DICTIONARY, null, null, null, null, null, "$KEY_TIME_TRANSLATION DESC", "1000").use { cursor ->
                while (cursor.moveToNext()) {
                    dictionaryEntryList.add(bindToDictionaryEntry(cursor))
                }
            }

            // return entry list
            return@fromCallable dictionaryEntryList
        }
    }

    override fun lastHundredDictionaryEntriesByLanguage(language: String): Single<List<DictionaryEntry>> {
        return Single.fromCallable {
            // Select all entries of the language
            val dictionaryEntryList = mutableListOf<DictionaryEntry>()
            // Matches the source language exactly, so the code must be lowercase to find words
            // added through addDictionaryEntry.
            database.query(TABLE_DICTIONARY, null, "$KEY_LANGUAGE_FROM = ?", arrayOf(language), null, null, "$KEY_TIME_TRANSLATION DESC", "1000").use { cursor ->
                while (cursor.moveToNext()) {
                    dictionaryEntryList.add(bindToDictionaryEntry(cursor))
                }
            }

            // return entry list
            return@fromCallable dictionaryEntryList
        }
    }

    private fun addDictionaryEntry(item: DictionaryEntry): Long {
        Log.d(TAG, "addDictionaryEntry: $item")

        // Returns the new row id; the id field of the entry is never written, so SQLite assigns
        // the INTEGER PRIMARY KEY.
        return database.insert(
                TABLE_DICTIONARY,
                null,
                item.toContentValues())
    }

    override fun getDictionaryLanguages(): Single<List<Locale>> {
        return Single.fromCallable {
            val languageList = mutableListOf<Locale>()
            // distinct = true returns each source language once, sorted in ascending order. Rows
            // with no language, such as folders created with an empty language, are skipped.
            database.query(true, TABLE_DICTIONARY, arrayOf(KEY_LANGUAGE_FROM), "$KEY_LANGUAGE_FROM IS NOT NULL AND $KEY_LANGUAGE_FROM != \"\"",
                    null, null, null, "$KEY_LANGUAGE_FROM ASC", null).use { cursor ->
                while (cursor.moveToNext()) {
                    // Only column 0 is read, because the projection requests just the source
                    // language.
                    languageList.add(Locale(cursor.getString(0)))
                }
            }
            return@fromCallable languageList
        }
    }

    override fun findDictionaryEntriesInFolder(parentId: Long): Single<List<DictionaryEntry>> {
        return Single.fromCallable {
            // The parent id is placed directly into the SQL text rather than bound, and LIKE with
            // a plain number behaves like an equality match here.
            val whereClause = "$KEY_PARENT_ID LIKE $parentId"

            val dictionaryEntryList = mutableListOf<DictionaryEntry>()
            database.query(
                    TABLE_DICTIONARY, null,
                    whereClause,
                    null, null, null, "$KEY_TIME_TRANSLATION DESC", "1000").use { cursor ->
                while (cursor.moveToNext()) {
                    dictionaryEntryList.add(bindToDictionaryEntry(cursor))
                }
            }

            return@fromCallable dictionaryEntryList
        }
    }

    override fun findDictionaryEntriesInFolderByLanguage(parentId: Long, language: String): Single<List<DictionaryEntry>> {
        return Single.fromCallable {
            // The parent id is inlined as a number while the language is bound through the ?
            // placeholder.
            val whereClause = "$KEY_PARENT_ID = $parentId AND $KEY_LANGUAGE_FROM = ?"

            val dictionaryEntryList = mutableListOf<DictionaryEntry>()
            database.query(
                    TABLE_DICTIONARY, null,
                    whereClause,
                    arrayOf(language), null, null, "$KEY_TIME_TRANSLATION DESC", "1000").use { cursor ->
                while (cursor.moveToNext()) {
                    dictionaryEntryList.add(bindToDictionaryEntry(cursor))
                }
            }

            return@fromCallable dictionaryEntryList
        }
    }

    // Issues one UPDATE per entry, keyed by id, and changes only parent_id. An entry with a null
    // id becomes the text "null" and matches no row. The updates run one by one with no enclosing
    // transaction.
    override fun moveElements(checkedDictionaryList: List<DictionaryEntry>, folderIdTo: Long): Completable {
        return Completable.fromAction {
            for (entry in checkedDictionaryList) {
                val values = ContentValues().apply {
                    put(KEY_PARENT_ID, folderIdTo)
                }

                // updating row
                database.update(TABLE_DICTIONARY, values, "$KEY_ID = ?", arrayOf(entry.id.toString()))
            }
        }
    }

    // Deletes by id only; when a folder row is removed, the rows whose parent_id points to it are
    // left in place.
    override fun removeElements(checkedDictionaryList: List<DictionaryEntry>): Completable {
        return Completable.fromAction {
            for (entry in checkedDictionaryList) {
                // deleting row
                database.delete(TABLE_DICTIONARY, "$KEY_ID = ?", arrayOf(entry.id.toString()))
            }
        }
    }

    // Runs on the calling thread with no row limit and returns the whole table, newest first.
    fun getAllDictionaryEntries(): MutableList<DictionaryEntry> {
        // Select All Query
        val dictionaryEntryList = mutableListOf<DictionaryEntry>()
        database.query(TABLE_DICTIONARY, null, null, null, null, null, "$KEY_TIME_TRANSLATION DESC").use { cursor ->
            while (cursor.moveToNext()) {
                dictionaryEntryList.add(bindToDictionaryEntry(cursor))
            }
        }

        // return entry list
        return dictionaryEntryList
    }

    // Counts every row on each read, folders included.
    val dictionaryEntriesCount: Long
        get() = DatabaseUtils.queryNumEntries(database, TABLE_DICTIONARY)

    /**
     * Gets a dictionary entry object from the database
     *
     * @param cursor the cursor to get it from
     * @return the dictionary object
     */
    private fun bindToDictionaryEntry(cursor: Cursor): DictionaryEntry {
        // Indexes follow the column order from onCreate; a projection with fewer or reordered
        // columns would shift these reads onto the wrong fields.
        return DictionaryEntry(
                id = cursor.getLong(0),
                word = cursor.getString(1),
                translation = cursor.getString(2),
                languageFrom = cursor.getString(3),
                languageTo = cursor.getString(4),
                translationTimeMillis = cursor.getLong(5),
                parentId = cursor.getLong(6),
                isFolder = cursor.getInt(7) > 0,
                folderName = cursor.getString(8)
        )
    }

    /**
     * Turns a dictionary entry object into ContentValues
     *
     * @return ContentValues
     */
    private fun DictionaryEntry.toContentValues(): ContentValues {
        // Leaves out the id column so that an insert lets SQLite choose the key.
        return ContentValues().apply {
            put(KEY_WORD, word)
            put(KEY_TRANSLATION, translation)
            put(KEY_LANGUAGE_FROM, languageFrom)
            put(KEY_LANGUAGE_TO, languageTo)
            put(KEY_TIME_TRANSLATION, translationTimeMillis)
            put(KEY_PARENT_ID, parentId)
            put(KEY_IS_FOLDER, if (isFolder) 1 else 0)
            put(KEY_FOLDER_NAME, folderName)
        }
    }
}
