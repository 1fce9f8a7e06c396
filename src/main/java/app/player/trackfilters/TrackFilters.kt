/*
 * Filters track groups by role flags and gives a format's language in normalised form.
 */
package app.player.trackfilters

import androidx.media3.common.Format
import androidx.media3.common.Tracks
import androidx.media3.common.util.UnstableApi
import app.norvator.tv.norvator.model.player.RoleFlagType
import app.player.language.LanguageCodes
import app.player.roleflags.roleFlags

/**
 * With hasRole true, the groups whose first format has a flag matching the predicate; with
 * false, the groups whose first format has none.
 */
fun List<Tracks.Group>.filterBy(hasRole: Boolean, predicate: (RoleFlagType) -> Boolean): List<Tracks.Group> =
    filter { group -> group.mediaTrackGroup.getFormat(0).roleFlags().any(predicate) == hasRole }

/**
 * Null for a missing, blank or undetermined language; otherwise the normalised code that
 * findByLanguage compares.
 */
@UnstableApi
fun Format.getTrackLanguage(): String? = language?.let { LanguageCodes.normalizeLanguage(it) }

/**
 * True when at least one track of the group is selected.
 */
val Tracks.Group.isTrackSelected: Boolean
    get() = isSelected
