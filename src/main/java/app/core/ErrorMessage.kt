/*
 * Holds the key and its kind only; isLocalized and message return the fields unchanged and
 * translate nothing.
 */
package app.core

/**
 * A message key to translate. A simple key is translated on its own; any other key is translated
 * with the error's code and parameters.
 */
data class ErrorMessage(val key: String, val isSimpleKey: Boolean) {

    fun isLocalized(): Boolean = isSimpleKey

    fun message(): String = key
}
