package acr.browser.lightning.search.suggestions

import acr.browser.lightning.database.SearchSuggestion
import io.reactivex.Single

/**
 * A class that searches for suggestions and returns the results.
 */
interface SuggestionsRepository {

    /**
     * Retrieve a list of [SearchSuggestion] for the raw query given.
     */
    fun resultsForSearch(rawQuery: String): Single<List<SearchSuggestion>>

}
