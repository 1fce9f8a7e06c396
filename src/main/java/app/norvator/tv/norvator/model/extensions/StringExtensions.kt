package app.norvator.tv.norvator.model.extensions

/**
 * True for a whole number such as "3" or "-12".
 */
fun String.isInt(): Boolean = toIntOrNull() != null

/**
 * The string itself, or null when it is null, empty or blank.
 */
val String?.takeNotBlank: String?
    get() = this?.takeIf { it.isNotBlank() }

/**
 * Appends the error code in brackets, e.g. "Try again (E42)"; without a code the text is unchanged.
 */
fun String.appendToErrorCode(errorCode: String?): String =
    if (errorCode.isNullOrBlank()) this else "$this ($errorCode)"
