package acr.browser.lightning.database.books

import acr.browser.lightning.database.BookEntry

import io.reactivex.Completable
import io.reactivex.Single

/**
 * The base Repository for visited books and web pages in the application.
 */
interface BooksRepository {

    /**
     * Deletes all the book entries from the database.
     */
    fun deleteBooks(): Completable

     /**
     * Deletes a single book entry from the database.
     */
    fun deleteBookEntry(url: String, isBook:Boolean=false): Completable

    /**
     * Handle logic of visiting books
     */
    fun visitBookEntry(url: String, title: String?, isBook:Boolean=false): Completable

    /**
     * Returns a list of BookEntry containing the specified number of most visited entries,
     * ordered by most visited to least visited.
     */
    fun topBookEntries(count: Int, minVisitCount:Int, filesOnly:Boolean, webOnly:Boolean): Single<List<BookEntry>>
}
