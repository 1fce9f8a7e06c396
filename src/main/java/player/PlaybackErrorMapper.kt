/*
 * Turns Media3 PlaybackException values into the app's error codes and answers yes-or-no questions
 * about them. ErrorCategory.of picks a category from the thousands digit, and map adds the last
 * three digits to that category's base. The other extensions test an error by its code, by its
 * renderer format or by the exception types in its cause chain. toPlayerError gives a user message
 * for geo-blocking errors only.
 */
package player

import androidx.media3.common.MimeTypes
import androidx.media3.common.PlaybackException
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlaybackException
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.dash.DashManifestStaleException
import androidx.media3.exoplayer.source.BehindLiveWindowException
import androidx.media3.extractor.text.SubtitleDecoderException
import app.norvator.tv.norvator.ppl.GeoBlockingPlaybackException
import app.player.state.DrmInfoProvider

/**
 * Sorts player errors into the app's error codes. Media3 groups its codes by thousands (1xxx
 * misc, 2xxx input/output, 3xxx parsing, 4xxx decoding, 5xxx audio track, 6xxx DRM); the app
 * reports each group in its own hundred, so an HTTP failure (2004) becomes 804.
 */
object PlaybackErrorMapper {

    /**
     * Counts every code from the DRM group's first code up to, but not including, Media3's custom
     * code base.
     */
    fun isDrmError(error: PlaybackException): Boolean =
        error.errorCode in PlaybackException.ERROR_CODE_DRM_UNSPECIFIED until PlaybackException.CUSTOM_ERROR_CODE_BASE

    fun map(error: PlaybackException): ErrorMapping {
        // Worked example: a 4xxx code such as 4001 has thousands digit 4, so it falls in DECODING
        // and becomes 500 + 1 = 501. Codes under 1000 and custom codes land in GENERAL.
        val category = ErrorCategory.of(error.errorCode)
        return ErrorMapping(
            category.baseCode + error.errorCode % 1000,
            error.errorCodeName,
            ErrorMappingDescription(error.message),
            category
        )
    }
}

/**
 * The base codes do not follow the group order: decoding is 500, audio 400 and DRM 600.
 */
enum class ErrorCategory(val type: String?, val baseCode: Int) {
    GENERAL("general", 900),
    NETWORK("network", 800),
    PARSING("parsing", 700),
    DECODING("decoding", 500),
    AUDIO("audio", 400),
    DRM("drm", 600);

    companion object {
        fun of(errorCode: Int): ErrorCategory = when (errorCode / 1000) {
            2 -> NETWORK
            3 -> PARSING
            4 -> DECODING
            5 -> AUDIO
            6 -> DRM
            else -> GENERAL
        }
    }
}

class ErrorMappingDescription(val message: String?)

class ErrorMapping(
    val errorCode: Int,
    val messageCode: String,
    val errorMappingDescription: ErrorMappingDescription?,
    val category: ErrorCategory
)

fun PlaybackException.toErrorMapping(): ErrorMapping = PlaybackErrorMapper.map(this)

/**
 * A renderer failure on a text format, or a subtitle that cannot be decoded.
 */
@UnstableApi
fun PlaybackException.isSubtitleError(): Boolean {
    /**
     * A safe cast, so for other exception types the renderer check is false and only the cause
     * chain is searched.
     */
    val exoError = this as? ExoPlaybackException
    if (exoError?.type == ExoPlaybackException.TYPE_RENDERER &&
        MimeTypes.isText(exoError.rendererFormat?.sampleMimeType)
    ) return true
    /**
     * The chain starts at the direct cause, not at this exception, and stops at the first null
     * cause.
     */
    return generateSequence(cause) { it.cause }.any { it is SubtitleDecoderException }
}

/**
 * A DRM failure on a device whose Widevine runs at security level L3 only.
 */
fun PlaybackException.isSecurityLevelError(): Boolean =
    PlaybackErrorMapper.isDrmError(this) && DrmInfoProvider.getDrmSystems().any { it.level == DrmInfoProvider.SECURITY_LEVEL_L3 }

@UnstableApi
fun ExoPlaybackException.isBehindLiveWindow(): Boolean =
    errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW ||
            generateSequence(cause) { it.cause }.any { it is BehindLiveWindowException }

@UnstableApi
fun ExoPlaybackException.isDashManifestStale(): Boolean =
    generateSequence(cause) { it.cause }.any { it is DashManifestStaleException }

/**
 * Errors that carry their own message for the user; null for every other error.
 */
fun PlaybackException.toPlayerError(): PlayerError? = when (this) {
    is GeoBlockingPlaybackException -> PlayerError(message ?: GEO_BLOCKING_MESSAGE, errorCode.toString())
    else -> null
}

/**
 * Used as the label when the exception has no message of its own.
 */
private const val GEO_BLOCKING_MESSAGE = "sg.ui.error.something.wrong"

/**
 * For a live stream the default position of the window is its live edge.
 */
fun ExoPlayer.seekToLiveEdge() {
    seekToDefaultPosition()
}
