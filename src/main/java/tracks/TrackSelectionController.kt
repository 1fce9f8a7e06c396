/*
 * Keeps the audio and subtitle groups of the current stream and turns choices into track-selector
 * overrides. setTracks always stores the lists, but makes the automatic choice only on its first
 * call after construction or reset. The selected flags in getTracks come from setSelectedGroups,
 * not from the selector. selectTrack applies and saves a user's pick and remembers it with its
 * language for the helper. reset clears all state, so the next setTracks chooses again.
 */
package tracks

import androidx.media3.common.C
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import androidx.media3.common.util.UnstableApi
import app.player.tracks.TrackSelectionHelper
import app.player.trackfilters.getTrackLanguage
import exo.AppTrackSelector

/**
 * Chooses the audio and subtitle tracks of the playing stream: once per stream by the stored and
 * language preferences (TrackSelectionHelper), then as the user picks them.
 */
@UnstableApi
class TrackSelectionController(
    private val trackSelectionHelper: TrackSelectionHelper,
    private val trackSelector: AppTrackSelector
) {
    private var audioGroups: List<Tracks.Group> = emptyList()
    private var textGroups: List<Tracks.Group> = emptyList()
    private var selectedAudio: Tracks.Group? = null
    private var selectedText: Tracks.Group? = null
    /**
     * The user's last pick paired with its language, empty when unknown; handed to the helper when
     * it makes the automatic choice.
     */
    private var userSetAudio: Pair<String, Tracks.Group>? = null
    private var userSetText: Pair<String, Tracks.Group>? = null
    private var ready = false

    fun getTrackSelector(): AppTrackSelector = trackSelector

    fun setSelectedGroups(audio: Tracks.Group?, text: Tracks.Group?) {
        selectedAudio = audio
        selectedText = text
    }

    fun setTracks(
        audioGroups: List<Tracks.Group>,
        textGroups: List<Tracks.Group>,
        isAudioDescriptionsEnabled: Boolean,
        isCaptionsEnabled: Boolean
    ) {
        this.audioGroups = audioGroups
        this.textGroups = textGroups
        // Only the first call after construction or reset chooses; later calls just replace the
        // lists and keep the current selection.
        if (ready) return
        ready = true
        val audio = trackSelectionHelper.selectAudioTrack(audioGroups, userSetAudio, isAudioDescriptionsEnabled)
        // A null audio result leaves audio to the player; this class never disables audio.
        audio?.let { apply(C.TRACK_TYPE_AUDIO, it) }
        // Subtitles follow the audio language: that of the chosen group, or else of the group last
        // reported through setSelectedGroups, read from its first format.
        val audioLanguage = (audio ?: selectedAudio)?.mediaTrackGroup?.getFormat(0)?.getTrackLanguage()
        // A null result is applied too, which disables subtitles.
        apply(C.TRACK_TYPE_TEXT, trackSelectionHelper.selectTextTrack(audioLanguage, textGroups, userSetText, isCaptionsEnabled))
    }

    fun isReady(): Boolean = ready

    fun getTracks(): List<MediaTrack> {
        val audio = audioGroups.mapIndexed { index, group -> group.toMediaTrack(C.TRACK_TYPE_AUDIO, index, group == selectedAudio) }
        val text = textGroups.mapIndexed { index, group -> group.toMediaTrack(C.TRACK_TYPE_TEXT, index, group == selectedText) }
        // The off entry counts as selected when subtitles exist and none is reported selected; it
        // has no group, so picking it disables text.
        val textOff = MediaTrack(C.TRACK_TYPE_TEXT, DISABLED_LABEL, null, null, textGroups.isNotEmpty() && selectedText == null)
        // Without subtitle groups only audio is listed, with no off entry; two audio groups and
        // one text group give four entries: audio, audio, text, off.
        return if (textGroups.isEmpty()) audio else audio + text + textOff
    }

    fun getTrackLabels(): List<String> = getTracks().map { it.label }

    /**
     * The user's choice wins for the rest of the stream and is stored for the member.
     */
    fun selectTrack(track: MediaTrack) {
        val group = track.group
        // An audio entry without a group is ignored; a text entry without a group clears the
        // user's text choice and turns subtitles off.
        if (track.type == C.TRACK_TYPE_AUDIO && group != null) {
            userSetAudio = Pair(track.language.orEmpty(), group)
            apply(C.TRACK_TYPE_AUDIO, group)
            trackSelectionHelper.saveAudioTrack(group)
        } else if (track.type == C.TRACK_TYPE_TEXT) {
            userSetText = group?.let { Pair(track.language.orEmpty(), it) }
            apply(C.TRACK_TYPE_TEXT, group)
            trackSelectionHelper.saveTextTrack(group, true)
        }
    }

    /**
     * Drops the user's choices of this stream and lets the player choose again.
     */
    fun resetSelection() {
        userSetAudio = null
        userSetText = null
        // Also re-enables subtitles, which apply may have disabled, and keeps the selector's other
        // parameters.
        trackSelector.parameters = trackSelector.buildUponParameters()
            .clearOverridesOfType(C.TRACK_TYPE_AUDIO)
            .clearOverridesOfType(C.TRACK_TYPE_TEXT)
            .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
            .build()
    }

    /**
     * Forgets the stream: the next tracks are chosen from the preferences again.
     */
    fun reset() {
        resetSelection()
        audioGroups = emptyList()
        textGroups = emptyList()
        selectedAudio = null
        selectedText = null
        // With ready false, the next setTracks makes the automatic choice again.
        ready = false
    }

    private fun apply(type: Int, group: Tracks.Group?) {
        // Each call replaces any earlier override of the type. A null group disables the type,
        // while a group enables it and forces all its tracks, index 0 to length-1, leaving the
        // player to choose among them.
        val builder = trackSelector.buildUponParameters().clearOverridesOfType(type)
        if (group == null) {
            builder.setTrackTypeDisabled(type, true)
        } else {
            builder.setTrackTypeDisabled(type, false)
                .setOverrideForType(TrackSelectionOverride(group.mediaTrackGroup, (0 until group.length).toList()))
        }
        trackSelector.parameters = builder.build()
    }

    private fun Tracks.Group.toMediaTrack(type: Int, index: Int, isSelected: Boolean): MediaTrack {
        val format = mediaTrackGroup.getFormat(0)
        val language = format.getTrackLanguage()
        // The label falls back from the format label to the language to a numbered name; a second
        // audio group with neither becomes "Audio 2".
        val label = format.label ?: language ?: "${if (type == C.TRACK_TYPE_AUDIO) "Audio" else "Subtitles"} ${index + 1}"
        return MediaTrack(type, label, language, this, isSelected)
    }

    companion object {
        /**
         * Label of the subtitles-off entry that getTracks appends.
         */
        const val DISABLED_LABEL = "sg.ui.action.disabled"
    }
}
