/*
 * Keeps the chosen variant in memory only, and maps stored type strings back to a variant.
 */
package app.property

/**
 * The app variant chosen in the developer settings, for this run of the app.
 */
object VariantProperties {

    var current: Variant? = null
        private set

    fun save(variant: Variant?) {
        current = variant
    }

    enum class Variant(val type: String?) {
        STANDARD("standard"),
        ADVANCED("advanced");

        companion object {
            /**
             * The match on type is exact, so null or an unknown string gives null.
             */
            fun fromValue(value: String?): Variant? = values().firstOrNull { it.type == value }
        }
    }
}
