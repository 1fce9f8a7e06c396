/*
 * Two helpers on ShortAsset. isLiveStream reads isLive, and appendSeriesTitle writes into the same
 * object.
 */
package app.norvator.tv.norvator.model.tvapi

/**
 * True while the asset is broadcast, e.g. a programme whose air time includes now.
 */
fun ShortAsset.isLiveStream(): Boolean = isLive

/**
 * Gives an episode the title of its series, which it shows before its own; other assets and a
 * null title leave the asset as it is.
 */
fun ShortAsset.appendSeriesTitle(seriesTitle: String?): ShortAsset {
    // Changes the asset in place and returns the receiver, not a copy.
    if (seriesTitle != null && this is EpisodeAsset) this.seriesTitle = seriesTitle
    return this
}
