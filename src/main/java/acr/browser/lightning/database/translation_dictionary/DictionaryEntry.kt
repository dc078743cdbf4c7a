/*
 * One record type stands for either a translated word or a folder, and each record links to its
 * parent through parentId.
 */
package acr.browser.lightning.database.translation_dictionary

data class DictionaryEntry(
    val id: Long? = null,
    val word: String,
    val translation: String,
    val languageFrom: String,
    val languageTo: String,
    val translationTimeMillis: Long,
    val parentId: Long = 0,
    val isFolder: Boolean = false,
    val folderName: String = ""
)
