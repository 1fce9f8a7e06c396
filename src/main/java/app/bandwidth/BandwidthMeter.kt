/*
 * Forwards every BandwidthMeter call to Media3's process-wide DefaultBandwidthMeter, so all
 * instances of this class read and feed a single estimate. The class carries @UnstableApi, so code
 * using it must opt in as well.
 */
package app.bandwidth

import android.content.Context
import android.os.Handler
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.TransferListener
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter

/**
 * The one bandwidth estimate all players of the app share, so a new player starts from what the
 * previous ones measured.
 */
@UnstableApi
class BandwidthMeter(context: Context) : androidx.media3.exoplayer.upstream.BandwidthMeter {
    /**
     * Looked up once per instance; every instance gets the same singleton.
     */
    private val meter = DefaultBandwidthMeter.getSingletonInstance(context)

    override fun getBitrateEstimate(): Long = meter.bitrateEstimate

    /**
     * Handing out the meter itself lets data sources report their transfers straight into the
     * shared estimate.
     */
    override fun getTransferListener(): TransferListener = meter

    override fun addEventListener(
        eventHandler: Handler,
        eventListener: androidx.media3.exoplayer.upstream.BandwidthMeter.EventListener
    ) = meter.addEventListener(eventHandler, eventListener)

    override fun removeEventListener(eventListener: androidx.media3.exoplayer.upstream.BandwidthMeter.EventListener) =
        meter.removeEventListener(eventListener)
}
