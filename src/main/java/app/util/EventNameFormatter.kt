/*
 * Normalises free-form event names into a single token form.
 */
package app.util

/**
 * Event names as the push service takes them: lower case, with each run of other characters than
 * letters and digits turned into one underscore ("Access Home-Page" becomes "access_home_page").
 */
object EventNameFormatter {
    /**
     * Underscores at the edges are trimmed, so "!Play!" becomes "play"; letters outside a to z
     * become underscores even after lowercasing.
     */
    fun format(eventName: String): String =
        eventName.trim().lowercase().replace(Regex("[^a-z0-9]+"), "_").trim('_')
}
