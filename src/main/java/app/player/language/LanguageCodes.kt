package app.player.language

import androidx.media3.common.util.Util
import java.util.Locale

/**
 * Converts language codes between the stored settings, the app locale and the player's tracks.
 * Codes are normalized as the player normalizes its track languages, so "deu", "ger" and "de" all
 * become "de".
 */
object LanguageCodes {

    /**
     * A language code or tag, with "_" or "-" before the region, as a Locale. A null or blank code
     * gives the device's default locale.
     */
    fun toLocale(code: String?): Locale =
        code?.takeIf { it.isNotBlank() }
            ?.let { Locale.forLanguageTag(Util.normalizeLanguageCode(it.trim().replace('_', '-'))) }
            ?: Locale.getDefault()

    /**
     * The normalized code, or null for a blank one.
     */
    fun normalizeLanguage(language: String): String? =
        language.takeIf { it.isNotBlank() }?.let { Util.normalizeLanguageCode(it.trim()) }

    /**
     * The code under which the player's tracks carry the language, for an ISO 639 code such as
     * Locale.iso3Language.
     */
    fun toTrackLanguage(language: String): String = Util.normalizeLanguageCode(language.trim())
}
