/*
 * Matches each text, trimmed, exactly against the lower-case enum names, so " npvr " matches but
 * "NPVR" is dropped.
 */
package pvr

enum class PvrVariant {
    NPVR,
    NONE
}

/**
 * Each text is matched to a variant by its lower-case name; other texts are skipped.
 */
fun parsePvrVariants(values: List<String>): List<PvrVariant> =
    values.mapNotNull { value -> PvrVariant.values().firstOrNull { it.name.lowercase() == value.trim() } }

fun serializePvrVariants(variants: List<PvrVariant>): String = variants.joinToString(",") { it.name.lowercase() }
