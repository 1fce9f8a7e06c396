package player

import android.content.Context
import androidx.media3.exoplayer.LoadControl
import androidx.media3.exoplayer.RenderersFactory
import androidx.media3.exoplayer.upstream.BandwidthMeter

/**
 * What every ExoPlayer of the app is built from.
 */
class PlayerCreator(
    val context: Context,
    val renderersFactory: RenderersFactory,
    val loadControl: LoadControl,
    val bandwidthMeter: BandwidthMeter
)
