package player

/**
 * A player error that has its own message: label is the translation key of that message.
 */
class PlayerError(
    val label: String,
    val errorCode: String?
)
