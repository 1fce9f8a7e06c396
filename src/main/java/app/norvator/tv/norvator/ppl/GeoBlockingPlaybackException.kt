package app.norvator.tv.norvator.ppl

import androidx.media3.common.PlaybackException
import androidx.media3.common.util.UnstableApi

/**
 * The stream may not be played where the device is: message is the translation key of the
 * reason and errorCode the server's code for it.
 */
@UnstableApi
class GeoBlockingPlaybackException(message: String, errorCode: Int) :
    PlaybackException(message, null, errorCode)
