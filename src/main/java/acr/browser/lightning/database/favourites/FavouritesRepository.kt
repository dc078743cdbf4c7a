/*
 * Defines operations on visit-counted favourites, where books and web pages share one store. They
 * are told apart by isBook, which defaults to false, the web-page case.
 */
package acr.browser.lightning.database.favourites

import acr.browser.lightning.database.FavouriteEntry
import io.reactivex.Completable
import io.reactivex.Single

interface FavouritesRepository {

    fun deleteFavourites(): Completable

    fun deleteFavouriteEntry(url: String, isBook: Boolean = false): Completable

    fun visitFavouriteEntry(url: String, title: String?, isBook: Boolean = false): Completable

    fun topFavouriteEntries(count: Int, minVisitCount: Int, filesOnly: Boolean, webOnly: Boolean): Single<List<FavouriteEntry>>

}
