package app.zenvoto.event

/**
 * An event of an in-app message or a push notification, with its payload's values.
 */
data class EmarsysEvent(
    val name: String,
    val attributes: Map<String, String>,
)
