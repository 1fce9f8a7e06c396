/*
 * Picks audio and text track groups from preferences and writes chosen tracks back into
 * UserPreferences. The public select methods narrow candidates by role flags and delegate to
 * selectTrackGroup. It tries, in order, a stored per-member track, the user-set language, the
 * user-set group, the device language and a list of other preferred languages. A stored track that
 * matches and isn't forced is saved again through saveAudioTrack or saveTextTrack, so selecting
 * can change sharedPrefs. Both save paths use buildTrackList, which updates the entry for
 * sharedPrefs.selectedId.
 */
package app.player.tracks

import androidx.media3.common.C
import androidx.media3.common.Tracks
import androidx.media3.common.util.UnstableApi
import app.player.language.LanguageCodes
import app.player.preferences.TrackPreferences
import app.player.preferences.TrackType
import app.player.roleflags.roleFlags
import app.player.trackfilters.filterBy
import app.player.trackfilters.getTrackLanguage
import app.player.trackfilters.isTrackSelected
import app.settings.store.UserPreferences
import app.norvator.tv.norvator.model.extensions.addOrReplace
import app.norvator.tv.norvator.model.player.RoleFlagType
import app.norvator.tv.norvator.model.player.TrackPerMemberData
import java.util.Locale
import kotlinx.coroutines.flow.StateFlow

/**
 * appLocale is a StateFlow, so getDeviceLanguage reads the current locale on each call.
 */
@UnstableApi
class TrackSelectionHelper(private val appLocale: StateFlow<Locale>, private val sharedPrefs: UserPreferences) {

    // Codes that carry no real language (undetermined, uncoded, multiple, local use) map to null
    private fun filterUndeterminedLanguage(language: String): String? {
        // Whitespace is removed before matching, so a padded undetermined code also maps to null;
        // other input is returned unstripped.
        return when (language.replace("\\s".toRegex(), "")) {
            C.LANGUAGE_UNDETERMINED,
            "mis",
            "mul",
            "qaa" -> null
            else -> language
        }
    }

    /**
     * Returns the first non-null of: the stored member track, a group in the normalized user-set
     * language, the user-set group, a group in the device language, a group in any of
     * otherPreferredISO3Languages; otherwise null.
     */
    @UnstableApi
    private fun selectTrackGroup(
        trackGroups: List<Tracks.Group>,
        userSetLanguage: Pair<String, Tracks.Group>?,
        otherPreferredISO3Languages: List<String>? = null,
        preferredUserTrack: TrackPerMemberData? = null,
        condition: ((RoleFlagType) -> Boolean)? = null
    ): Tracks.Group? {
        // With a condition, a group is kept only if every role flag of its first format passes it;
        // a group with no flags passes. Each group must have at least one format.
        val tracks = condition?.let {
            trackGroups.filter { trackGroup ->
                trackGroup.mediaTrackGroup.getFormat(0).roleFlags().all(it)
            }
        } ?: trackGroups
        preferredUserTrack?.findPreferredTrackGroup(tracks)?.let { return it }
        // userSetLanguage.second is returned as is, without checking it against the filtered list.
        return userSetLanguage?.first?.let { LanguageCodes.normalizeLanguage(it) }?.let { TrackGroupSelector.findByLanguage(tracks, it) }
            ?: userSetLanguage?.second
            ?: TrackGroupSelector.findByLanguage(tracks, getDeviceLanguage())
            ?: otherPreferredISO3Languages?.let { TrackGroupSelector.findByLanguages(tracks, it) }
    }

    /**
     * Converts the locale's three-letter ISO 639 code into the form that track languages are
     * compared in.
     */
    fun getDeviceLanguage(): String = LanguageCodes.toTrackLanguage(appLocale.value.isO3Language)

    /**
     * Candidates come from filterBy with the audio-description predicate;
     * otherPreferredISO3Languages isn't passed, so the device language is the last fallback.
     */
    fun selectAudioDescriptionTrack(trackGroups: List<Tracks.Group>, userSetLanguage: Pair<String, Tracks.Group>?, preferredUserAudio: TrackPerMemberData?) = selectTrackGroup(
            trackGroups.filterBy(true, ::isAudioDescription),
            userSetLanguage,
            preferredUserTrack = preferredUserAudio
    )

    @UnstableApi
    fun selectAudioTrack(trackGroups: List<Tracks.Group>, userSetLanguage: Pair<String, Tracks.Group>?, isAudioDescriptionsEnabled: Boolean): Tracks.Group? {
        val preferredUserAudio = TrackPreferences.getPreferredTrack(sharedPrefs, TrackType.AUDIO)
        if (isAudioDescriptionsEnabled) selectAudioDescriptionTrack(trackGroups, userSetLanguage, preferredUserAudio)?.let {
            return it
        }
        // Because selectTrackGroup needs every flag to pass, this drops any group carrying
        // DESCRIBES_VIDEO.
        val condition: (RoleFlagType) -> Boolean = ::isNotAudioDescription
        return selectTrackGroup(trackGroups, userSetLanguage, sharedPrefs.preferredAudio, preferredUserAudio, condition)
    }

    fun selectHearingImpairedTextTrack(
        textGroups: List<Tracks.Group>,
        userSetLanguage: Pair<String, Tracks.Group>?,
        preferredUserTrack: TrackPerMemberData?
    ) = selectTrackGroup(textGroups.filterBy(true, ::isHearingImpaired), userSetLanguage, preferredUserTrack = preferredUserTrack)

    @UnstableApi
    fun selectTextTrack(audioLanguage: String?, textGroups: List<Tracks.Group>, userSetLanguage: Pair<String, Tracks.Group>?, isCaptionsEnabled: Boolean): Tracks.Group? {
        // A var, because a preference may be synthesized below when captions are on and nothing is
        // stored.
        var preferredUserText = TrackPreferences.getPreferredTrack(sharedPrefs, TrackType.TEXT)
        // Taken before that replacement, so it holds only the stored text language.
        val userSelectedTextLanguageISO3 = preferredUserText?.trackLanguage
        if (isCaptionsEnabled) selectHearingImpairedTextTrack(textGroups, userSetLanguage, preferredUserText)?.let { return it }
        // Used with all in selectTrackGroup, which drops groups with any CAPTION flag. The role
        // filter below uses any, which keeps groups with at least one non-caption flag.
        val condition: (RoleFlagType) -> Boolean = ::isNotCaption
        // Makes selectTrackGroup look for subtitles in the audio language when nothing is stored.
        if (preferredUserText == null && isCaptionsEnabled) preferredUserText = TrackPerMemberData(
                sharedPrefs.selectedId, audioLanguage, isCaptionsEnabled, false, true
        )
        if (textGroups.isEmpty()) return null
        // A stored "disabled" language, written by buildTrackList when disableStateSupport is set
        // and the track has no language, turns text off.
        if (preferredUserText?.trackLanguage == "disabled") return null
        // Applies when captions are off and the audio matches the user-set or device language, or
        // the user-set language is "sg.ui.action.disabled". Example: audio "eng", device "eng",
        // stored text "spa" gives a Spanish group that has a non-caption flag if present, else
        // userSetLanguage.second, which may be null.
        return if ((audioLanguage == userSetLanguage?.first || audioLanguage == getDeviceLanguage() || userSetLanguage?.first == "sg.ui.action.disabled") && !isCaptionsEnabled) {
            val userSelectedTextLanguage = userSelectedTextLanguageISO3?.let { LanguageCodes.normalizeLanguage(it) }
            if (userSelectedTextLanguage != null) {
                val filteredByRole = textGroups.filter { trackGroup: Tracks.Group -> trackGroup.mediaTrackGroup.getFormat(0).roleFlags().any(condition) }
                TrackGroupSelector.findByLanguage(filteredByRole, userSelectedTextLanguage)?.let { return it }
            }
            userSetLanguage?.second
        } else {
            val selectTrackGroup = selectTrackGroup(textGroups, userSetLanguage, preferredUserTrack = preferredUserText, condition = condition)
            // Drops subtitles that repeat the audio language unless that language is the stored
            // one or captions are on. Example: audio "fra", chosen text "fra", stored "eng" or
            // none gives null.
            if (selectTrackGroup.getSelectedFormat()?.getTrackLanguage() == audioLanguage && userSelectedTextLanguageISO3 != audioLanguage && !isCaptionsEnabled) {
                null
            } else selectTrackGroup
        }
    }

    /**
     * Normalizes the stored language and keeps groups whose first format has it. Among them it
     * prefers a currently selected group, else the first. It returns null when trackLanguage is
     * null or no group matches.
     */
    fun TrackPerMemberData.findPreferredTrackGroup(trackGroups: List<Tracks.Group>): Tracks.Group? {
        trackLanguage?.let { LanguageCodes.normalizeLanguage(it) }
                ?.let { LanguageCodes.toTrackLanguage(it) }?.let { language ->
                    val groupsPerLanguage = trackGroups.filter { it.mediaTrackGroup.getFormat(0).getTrackLanguage() == language }
                    val selectedGroup = groupsPerLanguage.firstOrNull { it.isTrackSelected } ?: groupsPerLanguage.firstOrNull()
                    // Forced preferences are matched but never written back; groups that are
                    // neither audio nor text aren't saved either.
                    if (!isForced) {
                        if (selectedGroup?.type == C.TRACK_TYPE_AUDIO) selectedGroup.also { saveAudioTrack(it) }
                        else if (selectedGroup?.type == C.TRACK_TYPE_TEXT) saveTextTrack(selectedGroup)
                        else Unit
                    }
                    // Returns from the whole function, including null when no group has the
                    // language.
                    return selectedGroup
                }
        return null
    }


    /**
     * Any exception from getFormat(0) is printed and treated as no format.
     */
    private fun Tracks.Group?.getSelectedFormat() = try {
        this?.mediaTrackGroup?.getFormat(0)
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }

    @UnstableApi
    fun saveAudioTrack(audioTrack: Tracks.Group?) {
        // Replaces only the current member's entry in the stored audio list.
        sharedPrefs.preferredUserAudio = (
                buildTrackList(audioTrack, sharedPrefs.preferredUserAudio)
        )
    }

    @UnstableApi
    fun saveTextTrack(textTrack: Tracks.Group?, disableStateSupport: Boolean = false) {
        val trackList = buildTrackList(textTrack, sharedPrefs.getTracks(), disableStateSupport)
        sharedPrefs.setTracks(trackList)
    }

    private fun buildTrackList(
            track: Tracks.Group?,
            initialList: List<TrackPerMemberData>,
            disableStateSupport: Boolean = false
    ): List<TrackPerMemberData> {
        // Works on a copy, so the caller's list is not modified.
        val initialTrackList = ArrayList(initialList)
        val selectedFormat = track?.mediaTrackGroup?.getFormat(0)
        var selectedFormatLanguage = selectedFormat?.getTrackLanguage()
        if (selectedFormatLanguage == null && disableStateSupport) {
            selectedFormatLanguage = "disabled"
        }
        // Saves when the language is null or a real code; undetermined codes leave the list
        // unchanged. Example: a "mul" track saves nothing, while a null track without disable
        // support saves an entry with a null language.
        if (selectedFormatLanguage == null || filterUndeterminedLanguage(selectedFormatLanguage) != null) {
            val roleFlags = selectedFormat?.roleFlags()
            val isCaption = roleFlags?.contains(RoleFlagType.CAPTION) ?: false
            val roleDescription = roleFlags?.contains(RoleFlagType.DESCRIBES_VIDEO) ?: false
            // With no track, both role values are false.
            val currentPreferredTrack = TrackPerMemberData(sharedPrefs.selectedId, selectedFormatLanguage, isCaption, roleDescription)
            // Entries are matched on memberId against sharedPrefs.selectedId.
            initialTrackList.addOrReplace(currentPreferredTrack) { it.memberId == currentPreferredTrack.memberId }
        }
        return initialTrackList
    }

    private fun isAudioDescription(roleFlag: RoleFlagType): Boolean = roleFlag == RoleFlagType.DESCRIBES_VIDEO

    private fun isNotAudioDescription(roleFlag: RoleFlagType): Boolean = !isAudioDescription(roleFlag)

    private fun isHearingImpaired(roleFlag: RoleFlagType) = roleFlag.isHearingImpaired

    private fun isNotCaption(roleFlag: RoleFlagType): Boolean  =  roleFlag != RoleFlagType.CAPTION
}
