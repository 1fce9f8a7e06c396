/*
 * Pairs each security level with a numeric string code.
 */
package app.norvator.tv.norvator.model.ppl

enum class PPLSecurityLevel(val level: String) {
    WIDEVINE_L3("0"),
    WIDEVINE_L1("1"),
    NONE("4");

    companion object {
        /**
         * Only exact "L1" or "L3" match; anything else, null included, yields NONE.
         */
        fun getType(level: String?): PPLSecurityLevel =
            when (level) {
                "L1" -> WIDEVINE_L1
                "L3" -> WIDEVINE_L3
                else -> NONE
            }
    }
}
