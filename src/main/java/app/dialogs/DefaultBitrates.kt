package app.dialogs

/**
 * The download bitrates offered until the server stores its own list. None are known in the app,
 * so the list is empty.
 */
fun defaultBitrates(): List<Int> = emptyList()
