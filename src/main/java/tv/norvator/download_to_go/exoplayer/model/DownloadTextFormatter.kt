/*
 * Gives the two text lines of a download item, taken from the asset captured in its info.
 */
package tv.norvator.download_to_go.exoplayer.model

import app.norvator.tv.norvator.model.tvapi.EpisodeAsset

/**
 * The lines a download is shown with: the asset's title, and for an episode its series.
 */
object DownloadTextFormatter {

    fun title(item: DownloadItem): String = item.info.asset.title

    /**
     * Null for any asset that is not an episode.
     */
    fun subtitle(item: DownloadItem): String? = (item.info.asset as? EpisodeAsset)?.seriesTitle
}
