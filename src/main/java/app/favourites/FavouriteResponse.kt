/*
 * Reports whether a favourite update succeeded, with an optional error message.
 */
package app.favourites

data class FavouriteResponse(
    val success: Boolean,
    val message: String? = null
)
