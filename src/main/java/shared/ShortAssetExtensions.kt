/*
 * Reads values off a ShortAsset by checking its runtime subtype. Episode-only values come through
 * a safe cast and are null for every other asset, and withChannel copies a ShortEpg only when it
 * lacks a channel and one is given. credits keeps roles in first-seen order and returns null for a
 * missing or empty list, and a season text such as "S2" gives no number.
 */
package shared

import app.config.ConfigSource
import app.norvator.tv.norvator.model.tvapi.EpisodeAsset
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.model.tvapi.ShortShort
import app.norvator.tv.norvator.model.tvapi.ShortTrailer

/** An asset can be downloaded when it offers it and the app has downloads. */
fun ShortAsset.canDownload(flavorConstants: ConfigSource): Boolean = downloadAvailable && flavorConstants.isDownloadToGo

/** The asset's credits by role, each role with its names in credit order; null without credits. */
fun ShortAsset.credits(): Map<String, List<String>>? =
    credits?.takeIf { it.isNotEmpty() }?.groupBy({ it.role }, { it.name })

/** The asset this one belongs to: an episode's series, a trailer's or a short's parent. */
fun ShortAsset.parentId(): String? = when (this) {
    is ShortTrailer -> parentId
    is ShortShort -> parentId
    is EpisodeAsset -> seriesId
    else -> null
}

/** The season of an episode, when it is a number. */
fun ShortAsset.seasonNumber(): Int? = (this as? EpisodeAsset)?.seriesSeason?.toIntOrNull()

/**
 * An episode whose seriesTitle is null gives null, the same as a non-episode.
 */
fun ShortAsset.seriesTitle(): String? = (this as? EpisodeAsset)?.seriesTitle

/** A programme listed without its channel takes the channel being shown. */
fun ShortAsset.withChannel(channel: ShortChannel?): ShortAsset =
    if (this is ShortEpg && channel != null && channelId == null) copy(channelId = channel.id, channelTitle = channel.title)
    else this
