/*
 * Turns a ShortAsset into the strings and flags a details sheet shows, each null or empty when the
 * asset lacks the data so the caller can hide the field. An EPG entry's duration is its end minus
 * its start, dropped when not positive, and durationText rounds down to whole minutes: 5,700,000
 * ms gives "95 min". languageLabel upper-cases and removes duplicates, so ["nl", "NL", "en"] gives
 * "NL/EN". A rental end in the past gives null.
 */
package app.download.osd.asset

import app.norvator.tv.norvator.model.tvapi.AssetInfo
import app.norvator.tv.norvator.model.tvapi.EpisodeAsset
import app.norvator.tv.norvator.model.tvapi.PastAsset
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.model.tvapi.ShortSeriesVod
import app.norvator.tv.norvator.model.tvapi.ShortTrailer
import app.norvator.tv.norvator.model.tvapi.ShortVod
import app.norvator.tv.norvator.model.tvapi.getNow
import helpers.AssetInfoUtils
import java.text.DateFormat
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * How long the asset plays, in milliseconds; null when unknown.
 */
val ShortAsset.durationMs: Long?
    get() = when (this) {
        is ShortVod -> duration
        is ShortTrailer -> duration
        is ShortEpg -> (endTime - startTime).takeIf { it > 0 }
        else -> null
    }

/**
 * The duration in whole minutes, as "95 min"; empty when unknown.
 */
val ShortAsset.durationText: String
    get() = durationMs?.let { "${TimeUnit.MILLISECONDS.toMinutes(it)} min" }.orEmpty()

/**
 * An episode's own title, shown instead of its series' title; null for other assets.
 */
val ShortAsset.episodeTitle: String?
    get() = (this as? EpisodeAsset)?.takeIf { it.hasSeries }?.let { title }

/**
 * An episode's place in its series, as "S2 E5"; null for other assets.
 */
fun ShortAsset.getSubtitle(): CharSequence? {
    val episode = this as? EpisodeAsset ?: return null
    // Example: season 2 and episode 5 give [S2, E5]; with only episode 5 known, the result is
    // [E5].
    val parts = listOfNotNull(episode.seriesSeason?.let { "S$it" }, episode.seriesEpisode?.let { "E$it" })
    // When neither part is known the result is null rather than an empty string.
    return parts.takeIf { it.isNotEmpty() }?.joinToString(" ")
}

/**
 * The asset's genres, the first of which is its badge.
 */
fun ShortAsset.getAssetInfos(): List<AssetInfo>? = AssetInfoUtils.getGenres(this)

/**
 * An asset offered through a deal can be rented.
 */
val ShortAsset.isRentable: Boolean
    get() = !deals.isNullOrEmpty()

/**
 * On-demand titles and series have trailers; a trailer itself has none.
 */
val ShortAsset.isTrailerAvailable: Boolean
    get() = this is ShortVod || this is ShortSeriesVod

/**
 * How far into a broadcast that has started the trailer would begin, in milliseconds; null for
 * assets that are not broadcasts.
 */
fun ShortAsset.trailerStartOffset(): Long? = (this as? PastAsset)?.let { getNow() - it.startTime }

/**
 * The best quality the asset comes in, shown as its category.
 */
fun categoryOf(asset: ShortAsset): String? = asset.qualities?.lastOrNull()

/**
 * The asset's languages, as their codes: "NL/EN".
 */
fun languageLabel(languages: List<String>): String? =
    languages.map { it.uppercase() }.distinct().takeIf { it.isNotEmpty() }?.joinToString("/")

/**
 * The date and time a rental ends; null once it has ended.
 */
fun formatRentalExpiry(expiresAt: Long): String? =
    expiresAt.takeIf { it > getNow() }?.let { DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(Date(it)) }

/**
 * The logo of the owner of the episode, else of the asset.
 */
fun getOwnerIconUrl(asset: ShortAsset, episode: ShortAsset?): String? =
    episode?.overlays?.firstOrNull()?.url ?: asset.overlays.firstOrNull()?.url
