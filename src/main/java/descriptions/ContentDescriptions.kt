/*
 * Strips the query, fragment, trailing slashes and extension from the last path part, turns
 * underscores and hyphens into spaces and trims; an empty result gives null.
 */
package descriptions

object ContentDescriptions {

    /**
     * Describes an image by its file name: "https://host/avatars/happy_cat.png?w=1" gives
     * "happy cat". Null when the address has no file name.
     */
    fun forUrl(url: String): String? =
        url.substringBefore('?').substringBefore('#').trimEnd('/').substringAfterLast('/')
            .substringBeforeLast('.').replace('_', ' ').replace('-', ' ').trim()
            .takeIf { it.isNotEmpty() }
}
