/*
 * Tests how audio and subtitle tracks are chosen and remembered per member, with the device locale
 * Locale.US and the selected member "member-1". The group helper builds single-format Tracks.Group
 * values with a language and role flags. The first test goes through the player controller and
 * reads the overrides on its AppTrackSelector; the others call TrackSelectionHelper directly.
 * Stored choices live in the user preferences and are read back through
 * TrackPreferences.getPreferredTrack.
 */
package app.player.tracks

import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MimeTypes
import androidx.media3.common.TrackGroup
import androidx.media3.common.Tracks
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.player.TrackPerMemberData
import app.player.preferences.TrackPreferences
import app.player.preferences.TrackType
import exo.AppTrackSelector
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import player.playerController

/**
 * The audio and subtitle policy, for a member of an English-speaking device.
 */
@RunWith(RobolectricTestRunner::class)
class TrackSelectionHelperTest {

    private val prefs get() = ExApplication.appComponent().getUserPreferences()

    /**
     * Audio groups get AAC and every other type WebVTT; each group is supported but not selected.
     */
    private fun group(type: Int, language: String, roleFlags: Int = 0) = Tracks.Group(
        TrackGroup(
            Format.Builder().setSampleMimeType(if (type == C.TRACK_TYPE_AUDIO) MimeTypes.AUDIO_AAC else MimeTypes.TEXT_VTT)
                .setLanguage(language).setRoleFlags(roleFlags).build()
        ),
        false, intArrayOf(C.FORMAT_HANDLED), booleanArrayOf(false)
    )

    private val englishAudio = group(C.TRACK_TYPE_AUDIO, "en")
    private val frenchAudio = group(C.TRACK_TYPE_AUDIO, "fr")
    /**
     * Same language as englishAudio, told apart only by the describes-video role flag.
     */
    private val describedEnglish = group(C.TRACK_TYPE_AUDIO, "en", C.ROLE_FLAG_DESCRIBES_VIDEO)
    private val englishText = group(C.TRACK_TYPE_TEXT, "en", C.ROLE_FLAG_SUBTITLE)
    private val frenchText = group(C.TRACK_TYPE_TEXT, "fr", C.ROLE_FLAG_SUBTITLE)
    /**
     * English text flagged as captions and not subtitles, for the accessibility case.
     */
    private val englishCaptions = group(C.TRACK_TYPE_TEXT, "en", C.ROLE_FLAG_CAPTION)

    /**
     * The locale is passed as a flow; Locale.US gives the helper the device language "en".
     */
    private fun helper() = TrackSelectionHelper(MutableStateFlow(Locale.US), prefs)

    @Before
    fun setUp() {
        // Stored track choices are keyed by member id, so this must match the id in the stored
        // audio preference.
        prefs.selectedId = "member-1"
    }

    @Test
    fun theMembersStoredAudioWinsSubtitlesFollowTheDeviceLanguageAndAChoiceIsStored() {
        // The stored language is the three-letter "fra", yet the group tagged "fr" is chosen, so
        // languages match across code forms.
        prefs.preferredUserAudio = listOf(TrackPerMemberData("member-1", "fra"))
        val controller = playerController()
        // When the tracks are announced, the controller applies its choice as selector overrides:
        // the stored French audio, and English subtitles from the device locale.
        controller.onTracksChanged(Tracks(listOf(englishAudio, frenchAudio, englishText, frenchText)))
        val selector = controller.getPlayer().trackSelector as AppTrackSelector
        assertTrue(selector.parameters.overrides.containsKey(frenchAudio.mediaTrackGroup))
        assertTrue(selector.parameters.overrides.containsKey(englishText.mediaTrackGroup))

        // A manual pick replaces the audio override and is stored for the member under the group's
        // language "en".
        controller.selectTrack(controller.getTracks().first { it.group == englishAudio })
        assertTrue(selector.parameters.overrides.containsKey(englishAudio.mediaTrackGroup))
        assertEquals("en", TrackPreferences.getPreferredTrack(prefs, TrackType.AUDIO)?.trackLanguage)
    }

    @Test
    fun audioDescriptionAndCaptionsArePickedOnlyWhenTheirAccessibilityIsOn() {
        val helper = helper()
        // The last argument says whether that accessibility setting is on; when on, the described
        // track wins even in second place, and when off it loses even in first place.
        assertSame(describedEnglish, helper.selectAudioTrack(listOf(englishAudio, describedEnglish), null, true))
        assertSame(englishAudio, helper.selectAudioTrack(listOf(describedEnglish, englishAudio), null, false))
        // With the setting on, captions win over plain subtitles of the same language.
        assertSame(englishCaptions, helper.selectTextTrack("en", listOf(englishText, englishCaptions), null, true))
    }

    @Test
    fun aStoredSubtitleLanguageIsUsedAndSubtitlesTurnedOffStayOff() {
        val helper = helper()
        val texts = listOf(englishText, frenchText)
        // With nothing stored and the setting off, no subtitle is chosen, even though English
        // matches the device.
        assertNull(helper.selectTextTrack("en", texts, null, false))

        // A saved subtitle choice wins over the device language in later selections.
        helper.saveTextTrack(frenchText)
        assertSame(frenchText, helper.selectTextTrack("en", texts, null, false))
        // Turning subtitles off stores the language "disabled", and that choice then wins even
        // over a language argument that matches a track.
        helper.saveTextTrack(null, true)
        assertEquals("disabled", TrackPreferences.getPreferredTrack(prefs, TrackType.TEXT)?.trackLanguage)
        assertNull(helper.selectTextTrack("fr", texts, null, false))
    }
}
