/*
 * Models one EPG series entry in short form as an immutable data class. Its constructor forwards
 * the shared asset fields to ShortAsset and fixes the type to EPG_SERIES. The fields it does not
 * pass up are declared as overrides here, such as the channel, live, highlight and label values.
 * Genres, formats, age and episodeTimes exist only on this class.
 */
package app.norvator.tv.norvator.model.tvapi

import app.norvator.tv.norvator.model.asset.AssetLabel
import app.norvator.tv.norvator.model.asset.TimeLabel

/**
 * The data-class equality, hashCode and copy cover every listed field. isFullAsset reaches the
 * parent under the name fullAsset. channelTitle and the three label fields default to null when
 * omitted.
 */
data class ShortSeriesEpg(
    override val id: String,
    override val title: String,
    override val label: String?,
    override val labelParams: List<String>?,
    override val description: String?,
    override val images: ArrayList<AssetImage>,
    override val overlays: List<AssetOverlay>,
    override val deals: List<AssetDeal>?,
    val genres: List<AssetInfo>?,
    val formats: List<AssetInfo>?,
    override val ratingCategories: List<String>?,
    override val credits: List<AssetCredit>?,
    override val qualities: List<String>?,
    override val downloadAvailable: Boolean,
    override val statsAssetTitle: String?,
    override val isFullAsset: Boolean,
    override val deepLink: Boolean,
    override val progressViewType: ProgressViewType?,
    override val showNextBroadcast: Boolean?,
    override val channelId: String?,
    val age: Int,
    override val channelTitle: String? = null,
    override val isHighlighted: Boolean,
    override val isLive: Boolean,
    override val assetLabel: AssetLabel? = null,
    override val timeLabel: TimeLabel? = null,
    override val tvGuideAssetLabel: AssetLabel? = null,
    val episodeTimes: List<EpisodeTimes>?,
    override val pgAuthority: String?,
) : ShortAsset(
    id = id,
    type = AssetType.EPG_SERIES,
    title = title,
    label = label,
    labelParams = labelParams,
    description = description,
    images = images,
    overlays = overlays,
    deals = deals,
    ratingCategories = ratingCategories,
    credits = credits,
    qualities = qualities,
    downloadAvailable = downloadAvailable,
    statsAssetTitle = statsAssetTitle,
    fullAsset = isFullAsset,
    deepLink = deepLink,
    progressViewType = progressViewType,
    showNextBroadcast = showNextBroadcast,
), ShortAssetWithChannel, StaticLabelAsset, LabeledAsset
