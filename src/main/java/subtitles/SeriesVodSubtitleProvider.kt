/*
 * Casts to an episode and returns early at the first missing piece, so a single null season or
 * episode value yields no subtitle. The values are inserted as they are given.
 */
package subtitles

import app.norvator.tv.norvator.model.tvapi.EpisodeAsset
import app.norvator.tv.norvator.model.tvapi.ShortAsset

/**
 * The subtitle a tile shows under an episode of a series: its season and episode, "S2 E5". Other
 * assets, and episodes without both numbers, have none.
 */
class SeriesVodSubtitleProvider {

    fun subtitleFor(asset: ShortAsset): String? {
        val episode = asset as? EpisodeAsset ?: return null
        val season = episode.seriesSeason ?: return null
        val number = episode.seriesEpisode ?: return null
        return "S$season E$number"
    }
}
