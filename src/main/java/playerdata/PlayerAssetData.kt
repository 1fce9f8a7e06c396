package playerdata

import app.norvator.tv.norvator.model.player.PlayerStartingPoint
import app.norvator.tv.norvator.model.player.TrackPerMemberData
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.response.ShortStopMarker

/**
 * An asset handed to the cast player, with how it starts and which tracks it plays.
 */
data class PlayerAssetData(
    val asset: ShortAsset,
    val stopMarker: ShortStopMarker?,
    val isLive: Boolean,
    val shouldPause: Boolean,
    val pausePosition: Long?,
    val startingPoint: PlayerStartingPoint?,
    val playlistParam: String?,
    val preferredSubtitles: TrackPerMemberData?,
    val preferredAudio: TrackPerMemberData?
)
