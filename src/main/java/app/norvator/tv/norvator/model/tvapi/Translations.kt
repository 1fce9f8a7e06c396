/*
 * Fills translated texts in two passes: insertArgs first replaces "{n}" placeholders, then
 * printf-style ones.
 */
package app.norvator.tv.norvator.model.tvapi

/**
 * Looks the key up in the translations; a key without a translation stands for itself.
 */
fun String.translate(translations: Map<String, String>): String = translations[this] ?: this

private val indexedArgument = "\\{(\\d+)\\}".toRegex()
private val formatArgument = "%(?:(\\d+)\\$)?[sd]".toRegex()

/**
 * Puts the arguments into a translation. "{0}" and "%1$s" take the argument at that position, a
 * plain "%s" or "%d" the next one in order. Placeholders without an argument stay as they are.
 */
fun String.insertArgs(vararg args: Any?): String {
    // Pass one: with args ("a", "b"), "{1} {5}" becomes "b {5}".
    val indexed = indexedArgument.replace(this) { match ->
        val index = match.groupValues[1].toInt()
        if (index < args.size) args[index].toString() else match.value
    }
    var next = 0
    return formatArgument.replace(indexed) { match ->
        val position = match.groupValues[1]
        // A plain %s reads from index 0 even after any "{n}" was used, so "{0} %s" with ("a")
        // gives "a a"; "%2$s" reads index 1.
        val index = if (position.isEmpty()) next++ else position.toInt() - 1
        if (index in args.indices) args[index].toString() else match.value
    }
}
