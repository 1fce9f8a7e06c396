/*
 * Collects bitrate/duration samples and error entries for one playback of an asset. Each
 * recordBitrate call closes the interval of the previously recorded bitrate into a PPLStat and
 * starts timing the new bitrate. recordLastBitrate closes the open interval without switching
 * bitrate. Once isFinished is true no stats are made, but lastBitrate still updates.
 */
package app.playback

import app.norvator.tv.norvator.model.player.response.MediaUrl
import app.norvator.tv.norvator.model.ppl.MediaMyCanal
import app.norvator.tv.norvator.model.ppl.PPLErrorData
import app.norvator.tv.norvator.model.ppl.PPLStat
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.getNow
import java.util.concurrent.TimeUnit

class PlaybackStatsTracker(
    private val asset: ShortAsset,
    val mediaUrl: MediaUrl,
    val myCanal: MediaMyCanal,
){
    val stats: ArrayList<PPLStat> = arrayListOf()
    val errorList: ArrayList<PPLErrorData> = arrayListOf()
    var isFinished = false
    var isBuffering = false
    private var lastBitrate: Int? = null
    private var lastBitrateChangeTimestamp: Long? = null
    /**
     * The first call only stores the bitrate and start time and returns null. As a result, the
     * first stat appears on the second recorded bitrate.
     */
    private fun createStat(newBitrate: Int): PPLStat? {
        return when {
            isFinished -> null
            lastBitrate == null -> {
                lastBitrate = newBitrate
                lastBitrateChangeTimestamp = getNow()
                null
            }
            else -> {
                val currentTimestamp = getNow()
                // Pairs the bitrate that played with the seconds since the previous change,
                // truncated. For example, changes at 10000 ms and 25500 ms give "15".
                val stat = PPLStat(
                    bitrate = lastBitrate.toString(),
                    durationSeconds = TimeUnit.MILLISECONDS.toSeconds((currentTimestamp - (lastBitrateChangeTimestamp
                        ?: currentTimestamp))).toString()
                )
                lastBitrateChangeTimestamp = currentTimestamp
                stat
            }
        }
    }
    /**
     * Empties both lists but keeps lastBitrate and its timestamp, so the next interval is still
     * timed from the last change.
     */
    fun reset() {
        stats.clear()
        errorList.clear()
    }
    fun recordBitrate(newBitrate: Int) {
        val stat = createStat(newBitrate)
        if (stat != null) {
            stats.add(stat)
        }
        // This is set after createStat so that the stat it returns carries the previous bitrate.
        // The else branch does not store the new bitrate itself.
        lastBitrate = newBitrate
    }
    /**
     * Flushes the open interval by reusing the current bitrate. It does nothing before any bitrate
     * has been recorded.
     */
    fun recordLastBitrate() {
        lastBitrate?.let { bitrate ->
            val stat = createStat(bitrate)
            if (stat != null) {
                stats.add(stat)
            }
        }
    }
}
