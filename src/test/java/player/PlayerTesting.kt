/*
 * Shared helpers for the player tests. They build the controller, write a silent WAV stream, shape
 * the TV API's play answer and drive the main looper until playback reaches a given state.
 */
package player

import ads.AdsManager
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.player.AssetMediaUrl
import app.norvator.tv.norvator.model.player.response.MediaUrl
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.player.state.PlaybackState
import com.google.gson.Gson
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.TimeUnit
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/** The app's main player, as its component builds it. */
fun playerController(): PlayerController = ExApplication.appComponent().playerController as PlayerController

/**
 * A stream of [seconds] of silence (a 16-bit mono WAV file) in [dir], as a file URL; the media
 * pipeline plays it under Robolectric without a codec.
 */
fun silentStream(dir: File, seconds: Int): String {
    // 11025 samples a second at 2 bytes each, so 24 s gives 529,200 data bytes.
    val rate = 11025
    val size = rate * 2 * seconds
    // A standard 44-byte WAV header. It holds the RIFF size (36 plus the data), a 16-byte fmt
    // chunk (PCM format 1, one channel, the rate, byte rate rate * 2, block align 2, 16 bits) and
    // the data chunk size.
    val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
        .put("RIFF".toByteArray()).putInt(36 + size).put("WAVEfmt ".toByteArray()).putInt(16)
        .putShort(1).putShort(1).putInt(rate).putInt(rate * 2).putShort(2).putShort(16)
        .put("data".toByteArray()).putInt(size)
    val file = File.createTempFile("stream", ".wav", dir)
    // The data is all zero bytes, which is silence in 16-bit PCM.
    file.outputStream().use { it.write(header.array()); it.write(ByteArray(size)) }
    return file.toURI().toString()
}

/** The TV API's play answer for [url]; [fields] adds keys to it. */
fun mediaUrlJson(url: String, fields: String = ""): String = """{"url":"$url","mediaType":"mp4"$fields}"""

/**
 * fields is pasted right after mediaType, so it must begin with a comma, as in ,"ssai":true; Gson
 * then reads the result into a MediaUrl.
 */
fun mediaUrl(url: String, fields: String = ""): MediaUrl = Gson().fromJson(mediaUrlJson(url, fields), MediaUrl::class.java)

/**
 * Overrides nothing, so every ads callback keeps its default.
 */
val noAds = object : AdsManager.AdsCallback {}

/**
 * Runs the main looper, 10 ms of its clock at a time (with 3 ms of real time for the player's own
 * threads to load and play), until [done].
 */
fun runUntil(done: () -> Boolean) {
    // At most 3000 steps, 30 s of looper clock, before failing.
    repeat(3000) {
        if (done()) return
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS)
        Thread.sleep(3)
    }
    throw AssertionError("the player did not get there")
}

/** Plays [asset]'s stream, paused unless [isPaused] is false, and waits until it has started. */
fun PlayerController.playStarted(asset: ShortAsset, mediaUrl: MediaUrl, isPaused: Boolean = true): PlayerController {
    play(RuntimeEnvironment.getApplication(), AssetMediaUrl(mediaUrl, asset, isPaused = isPaused), noAds, null, null, null)
    // Returns the controller for chaining once playerStateFlow reports STARTED.
    runUntil { playerStateFlow.value == PlaybackState.STARTED }
    return this
}
