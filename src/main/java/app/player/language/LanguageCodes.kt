/*
 * Brings language codes to the form track formats carry, and turns stored codes into Locale
 * values.
 */
package app.player.language

import androidx.media3.common.C
import androidx.media3.common.util.UnstableApi
import androidx.media3.common.util.Util
import java.util.Locale

/**
 * Language codes as tracks carry them: the shortest IETF form, so "eng" and "en" compare equal.
 */
@UnstableApi
object LanguageCodes {

    /**
     * Null for a blank or undetermined code.
     */
    fun normalizeLanguage(language: String): String? =
        language.trim().takeIf { it.isNotEmpty() && it != C.LANGUAGE_UNDETERMINED }?.let { toTrackLanguage(it) }

    /**
     * The single place codes are normalised: normalizeLanguage and toLocale go through it, and so
     * do the track filters through getTrackLanguage. It trims first, and a null result falls back
     * to the input untrimmed.
     */
    fun toTrackLanguage(language: String): String = Util.normalizeLanguageCode(language.trim()) ?: language

    /**
     * The locale of a stored language code; the device locale when none is stored.
     */
    fun toLocale(language: String?): Locale =
        language?.takeIf { it.isNotBlank() }?.let { Locale.forLanguageTag(toTrackLanguage(it)) } ?: Locale.getDefault()
}
