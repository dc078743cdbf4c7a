/*
 * Declares category storage operations, where adding, deleting and lookups return RxJava Single or
 * Completable streams that run when subscribed, while setting the current category returns an
 * entry directly.
 */
package acr.browser.lightning.database.translation_dictionary

import io.reactivex.Completable
import io.reactivex.Single

import java.util.LinkedList

interface CategoryRepository {
    fun addCategory(name: String, isRoot: Boolean, prevCategoryId: Long?, nextCategoryIds: List<Long>?, language: String): Completable
    fun getCategoryById(idCategory: Long): Single<CategoryEntry>
    fun getCurrentCategory(): Single<CategoryEntry>
    fun getRootCategory(): Single<CategoryEntry>
    /**
     * Returns synchronously, unlike every other member here.
     */
    fun setCurrentCategory(categoryEntry: CategoryEntry): CategoryEntry
    fun deleteCategory(id: Long): Completable
    fun getCategoryLinks(): Single<LinkedList<CategoryEntry>>
    fun deleteCategories(): Completable
}
