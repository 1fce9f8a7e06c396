/*
 * Two sets of ratings. parse maps a stored name such as "EXTENDED" to its type; a lower-case,
 * unknown or null name gives DEFAULT. mapPgGuidanceRating returns the type's age-to-label map.
 */
package app.norvator.tv.norvator.model.parentalControl

/**
 * Set of parental-guidance levels a market uses: each minimum age with its label, youngest first.
 */
enum class PGIconType(private val ratings: Map<Int, String>) {
    /**
     * linkedMapOf keeps insertion order, so the youngest age is iterated first.
     */
    DEFAULT(linkedMapOf(6 to "6+", 12 to "12+", 16 to "16+", 18 to "18+")),
    EXTENDED(linkedMapOf(7 to "7+", 12 to "12+", 15 to "15+", 18 to "18+"));

    companion object {
        /**
         * Reads the stored name; anything unknown gives DEFAULT.
         */
        fun parse(value: String?): PGIconType = values().firstOrNull { it.name == value } ?: DEFAULT

        fun mapPgGuidanceRating(type: PGIconType?): Map<Int, String> = (type ?: DEFAULT).ratings
    }
}
