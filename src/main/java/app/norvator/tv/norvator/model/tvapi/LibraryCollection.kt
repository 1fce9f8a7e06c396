/*
 * Names a library collection with an optional image type, query parameters, sort options and
 * grouping options.
 */
package app.norvator.tv.norvator.model.tvapi

data class LibraryCollection(
        val name: String,
        val imageType: AdapterImageType?,
        val params: QueryParams?,
        val sorting: List<Sorting>?,
        val grouping: List<Grouping>?
)
