/*
 * Holds the two device types, each with a string code.
 */
package app.norvator.tv.norvator.model.ppl

enum class PPLDeviceType(val type: String) {
    MOBILE("71"),
    TABLET("72");

    companion object {
        /**
         * Returns the code string, not the constant: getType(true) gives "72" and getType(false)
         * gives "71".
         */
        fun getType(isTablet: Boolean) = if (isTablet) TABLET.type else MOBILE.type
    }
}
