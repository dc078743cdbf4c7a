/*
 * Defines the asynchronous contract for storing, querying, moving and deleting translation
 * dictionary entries and folders. Every method returns an RxJava Single or Completable, so callers
 * receive results or completion by subscribing.
 */
package acr.browser.lightning.database.translation_dictionary

import io.reactivex.Completable
import io.reactivex.Single
import java.util.Locale

interface DictionaryRepository {
    fun addDictionaryEntry(
        word: String,
        translation: String,
        languageFrom: String,
        languageTo: String,
        parentId: Long
    ): Completable

    fun findDictionaryEntriesContaining(word: String): Single<List<DictionaryEntry>>

    fun findDictionaryEntriesContainingByLanguage(word: String, language: String): Single<List<DictionaryEntry>>

    /**
     * Lists the direct contents of one folder, matched on the parentId value that each
     * DictionaryEntry stores.
     */
    fun findDictionaryEntriesInFolder(parentId: Long): Single<List<DictionaryEntry>>

    fun findDictionaryEntriesInFolderByLanguage(parentId: Long, language: String): Single<List<DictionaryEntry>>

    fun moveElements(checkedDictionaryList: List<DictionaryEntry>, folderIdTo: Long): Completable

    /**
     * Emits a Long for the created folder. Here parentId is nullable, unlike in
     * addDictionaryEntry.
     */
    fun addFolder(language: String, folderName: String, parentId: Long?): Single<Long>

    fun removeElements(checkedList: List<DictionaryEntry>): Completable

    fun lastHundredDictionaryEntries(): Single<List<DictionaryEntry>>

    fun lastHundredDictionaryEntriesByLanguage(language: String): Single<List<DictionaryEntry>>

    fun deleteDictionaryEntry(word: String): Completable

    fun deleteDictionary(): Completable

    fun getDictionaryLanguages(): Single<List<Locale>>
}
