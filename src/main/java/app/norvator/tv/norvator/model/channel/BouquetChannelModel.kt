package app.norvator.tv.norvator.model.channel

import app.norvator.tv.norvator.model.tvapi.ShortChannel

/**
 * A channel of the user's bouquet as a guide row shows it.
 */
data class BouquetChannelModel(
    val channelAsset: ShortChannel
)
