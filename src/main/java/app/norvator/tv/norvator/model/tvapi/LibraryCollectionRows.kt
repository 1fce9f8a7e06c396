/*
 * Pairs the collection rows with one optional image type shared by all of them.
 */
package app.norvator.tv.norvator.model.tvapi

data class LibraryCollectionRows(
        val collections: List<CollectionRow>,
        val imageType: AdapterImageType?
)
