/*
 * Creates one AppTrackSelector from the context at construction and returns that same instance on
 * every getTrackSelector call.
 */
package playback

import android.content.Context
import androidx.media3.common.util.UnstableApi
import exo.AppTrackSelector

/**
 * The track selector of a player that plays without track preferences, such as a preview.
 */
@UnstableApi
class TrackController(context: Context) {
    private val trackSelector = AppTrackSelector(context)

    fun getTrackSelector(): AppTrackSelector = trackSelector
}
