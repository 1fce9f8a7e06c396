package app.norvator.tv.norvator.model.tvapi

/**
 * Current wall-clock time in milliseconds.
 */
fun getNow(): Long = System.currentTimeMillis()
