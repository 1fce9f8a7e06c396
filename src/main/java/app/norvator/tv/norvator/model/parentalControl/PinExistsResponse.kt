/*
 * Reads the parental-control response saying whether a PIN exists, and reduces it to a plain
 * Boolean.
 */
package app.norvator.tv.norvator.model.parentalControl

data class PinExistsResponse(
    val exists: Boolean
)

fun PinExistsResponse.toDomain(): Boolean {
    return exists
}
