/*
 * Matches a wanted language against the normalised language of each group's first format, trying
 * the wanted languages in order.
 */
package app.player.tracks

import androidx.media3.common.Tracks
import androidx.media3.common.util.UnstableApi
import app.player.language.LanguageCodes
import app.player.trackfilters.getTrackLanguage

/**
 * Finds track groups by the language of their first format.
 */
@UnstableApi
object TrackGroupSelector {

    fun findByLanguage(groups: List<Tracks.Group>, language: String): Tracks.Group? {
        // A blank or undetermined wanted language matches nothing; otherwise the first group in
        // list order wins.
        val trackLanguage = LanguageCodes.normalizeLanguage(language) ?: return null
        // Only format 0 is read, so a group's other formats never decide a match.
        return groups.firstOrNull { it.mediaTrackGroup.getFormat(0).getTrackLanguage() == trackLanguage }
    }

    /**
     * The group of the first language, in the given order, that any group has.
     */
    fun findByLanguages(groups: List<Tracks.Group>, languages: List<String>): Tracks.Group? =
        languages.firstNotNullOfOrNull { findByLanguage(groups, it) }
}
