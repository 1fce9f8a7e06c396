/*
 * Maps severity text from error reports to constants: each constant keeps its lowercase wire text,
 * parse turns received text back into a constant, and isError sorts the four levels into two
 * groups.
 */
package app.norvator.tv.norvator.model.tvapi.player_stats

/**
 * Severity the server or the player gives an error.
 */
enum class ErrorLevel(val level: String) {
    FATAL("fatal"),
    ERROR("error"),
    WARNING("warning"),
    INFO("info");

    /**
     * Fatal and error levels stop what the user was doing; the others are only reported.
     */
    val isError: Boolean
        get() = this == FATAL || this == ERROR

    /**
     * parse checks the constants in declaration order, so "Warning" and "WARNING" both give
     * WARNING.
     */
    companion object {
        /**
         * Reads a level case-insensitively; null or an unknown text gives null.
         */
        fun parse(level: String?): ErrorLevel? = values().firstOrNull { it.level.equals(level, ignoreCase = true) }
    }
}
