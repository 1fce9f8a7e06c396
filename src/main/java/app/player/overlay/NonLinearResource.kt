/*
 * Holds a url and its parameters string as one immutable value; data class equality compares both
 * fields.
 */
package app.player.overlay

data class NonLinearResource(
    val url: String,
    val parameters: String
)
