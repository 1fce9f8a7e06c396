package app.dialogs

/**
 * The text and the choices of a consent dialog: each choice is a button label and the value it
 * answers with. Without a neutral choice the dialog has two buttons.
 */
data class RemindersController<T>(
    val description: String,
    val positiveChoice: Pair<String, T>,
    val negativeChoice: Pair<String, T>,
    val neutralChoice: Pair<String, T>? = null,
)
