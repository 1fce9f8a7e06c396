package streams

import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.StreamType

/**
 * Channels and live streams play as live TV, everything else as VOD.
 */
fun ShortAsset.streamTypeOf(isLive: Boolean): StreamType =
    if (isLive || this is ShortChannel) StreamType.LIVE_TV else StreamType.VOD
