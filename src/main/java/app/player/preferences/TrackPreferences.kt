/*
 * Picks the stored audio or subtitle choice that belongs to the member currently selected in
 * UserPreferences.
 */
package app.player.preferences

import app.norvator.tv.norvator.model.player.TrackPerMemberData
import app.settings.store.UserPreferences

enum class TrackType { AUDIO, TEXT }

/**
 * The audio and subtitle choices stored per member.
 */
object TrackPreferences {

    /**
     * The stored choice of the selected member, or null.
     */
    fun getPreferredTrack(sharedPrefs: UserPreferences, type: TrackType): TrackPerMemberData? {
        val tracks = when (type) {
            TrackType.AUDIO -> sharedPrefs.preferredUserAudio
            TrackType.TEXT -> sharedPrefs.getTracks()
        }
        // The first entry whose memberId equals selectedId wins, so a second entry for the same
        // member is never read; no match gives null.
        return tracks.firstOrNull { it.memberId == sharedPrefs.selectedId }
    }
}

fun UserPreferences.preferredTrack(type: TrackType): TrackPerMemberData? = TrackPreferences.getPreferredTrack(this, type)
