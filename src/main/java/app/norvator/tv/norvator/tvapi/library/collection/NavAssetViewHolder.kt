/*
 * Binds navigation entries (ShortNav) into tiles of a list. `bind` skips any other asset type and
 * resets the holder. It then either shows the title over the image or in a description area below
 * it, and that title step also loads the image and places the guidelines. A click first writes
 * row, position and count data into the adapter's tracker, then hands the item to the callback and
 * sends analytics events. Most extra data comes from safe casts of `bindingAdapter` to optional
 * adapter interfaces, so a missing interface gives null and that step is skipped.
 */
package app.norvator.tv.norvator.tvapi.library.collection

import adapters.TileSizeAdapter
import adapters.FlagAdapter
import adapters.RowAdapter
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.view.isVisible
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.extensions.takeNotBlank
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.AdapterType
import app.norvator.tv.norvator.model.tvapi.AssetImageSize
import app.norvator.tv.norvator.model.tvapi.AssetImageType
import app.norvator.tv.norvator.model.tvapi.RenderType
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortNav
import app.norvator.tv.norvator.model.tvapi.getIconAndPickQuality
import app.norvator.tv.norvator.model.tvapi.getImageAndPickQualityWithoutFallback
import app.norvator.tv.norvator.model.tvapi.getImageBasedOnAdapterTypeOrNull
import app.norvator.tv.norvator.model.tvapi.urlForViewOrNull
import adapters.AssetAdapter
import adapters.AssetViewHolder
import utils.isNotNullOrEmpty
import app.toolbar.DeviceUtils
import imaging.loadUrl
import ui.R
import utils.getDeviceName
import utils.getFloatDimension
import java.util.Locale

class NavAssetViewHolder(
    private val parent: ViewGroup,
    adapterType: AdapterType,
    viewType: Int,
    private val rowTitle: String?,
    private val renderType: RenderType?,
    private val internalId: String?
) : AssetViewHolder(parent, viewType, adapterType) {

    /**
     * Each layout resource is used directly as a view type, one per tile aspect ratio.
     */
    companion object {
        val viewType_16_9 = R.layout.item_nav_asset_16_9
        val viewType_4_3 = R.layout.item_nav_asset_4_3
        val viewType_27_40 = R.layout.item_nav_asset_27_40
        val viewType_3_4 = R.layout.item_nav_asset_3_4
    }

    /**
     * The guidelines split the tile vertically and are moved by `setGuidelinePercents` through
     * safe calls.
     */
    private val guidelineTop = itemView.findViewById<Guideline>(R.id.guideline_top)
    private val guidelineMiddle = itemView.findViewById<Guideline>(R.id.guideline_middle)
    private val guidelineBottom = itemView.findViewById<Guideline>(R.id.guideline_bottom)

    private val navAssetTitleTextView = itemView.findViewById<TextView?>(R.id.nav_asset_title)

    private val descriptionLayout = itemView.findViewById<View>(R.id.description_layout)

    /**
     * Always returns the translated title, even when it is suppressed; only the shown text becomes
     * empty. `== true` treats a null result (adapter is not a FlagAdapter) as not suppressed. The
     * overlay gets the title only when `showTitleOnOverlay` is set, which drives the title branch
     * in `applyGuidelineLayout`.
     */
    private fun bindTitle(shortNav: ShortNav, titleView: TextView?, showTitleOnOverlay: Boolean, updateDescriptionVisibility: Boolean): String {
        val title = translationService.translateOrDefault(shortNav.label) { shortNav.title }
        val displayTitle = if (isTitleSuppressed() == true) "" else title
        titleView?.let { view ->
            view.text = displayTitle
            view.isVisible = displayTitle.isNotBlank()
        }
        if (updateDescriptionVisibility) descriptionLayout?.isVisible = displayTitle.isNotBlank()
        bindAssetDetails(shortNav, if (showTitleOnOverlay) displayTitle else null)
        return title
    }

    /**
     * The description area is shown first, then `bindTitle` hides it again if the shown title is
     * blank.
     */
    private fun bindTitleWithDescription(shortNav: ShortNav): String {
        descriptionLayout?.isVisible = true
        return bindTitle(shortNav, titleView, false, true)
    }

    /**
     * The description area stays hidden, and the title goes to the overlay text view instead of
     * `titleView`.
     */
    private fun bindTitleOnly(shortNav: ShortNav): String {
        descriptionLayout?.isVisible = false
        return bindTitle(shortNav, navAssetTitleTextView, true, false)
    }

    private fun getNavigationTracker() = (bindingAdapter as? AssetAdapter)?.analyticsParams()

    private fun getTotalCount() = (bindingAdapter as? RowAdapter)?.countProvider()?.invoke()

    /**
     * The label is 1-based: adapter position 0 gives "1".
     */
    private fun getPositionLabel() = (absoluteAdapterPosition + 1).toString()

    private fun getTileWidth() = (bindingAdapter as? TileSizeAdapter)?.tileWidth

    private fun isTitleSuppressed() = (bindingAdapter as? FlagAdapter)?.isTitleSuppressed()

    private fun getAdapterRowId() = (bindingAdapter as? RowAdapter)?.rowId()

    private fun ShortAsset.loadImage(assetAdapterImageType: AdapterImageType) {
        // Tablets show banner rows with the dedicated banner image and ratio
        val isTabletBanner = DeviceUtils.isTablet(parent.context) && renderType == RenderType.Banner
        // On a tablet banner, the banner image is taken without fallback; otherwise the image
        // follows the adapter image type. Either result may be null.
        val image = if (isTabletBanner) {
            getImageAndPickQualityWithoutFallback(images, AssetImageType.BANNER)
        } else {
            getImageBasedOnAdapterTypeOrNull(images, assetAdapterImageType)
        }

        // Only tablet banners change the image ratio, to the value of `assetRatio`.
        if (isTabletBanner) {
            (mainImage.layoutParams as ConstraintLayout.LayoutParams).dimensionRatio =
                parent.resources.getFloatDimension(design.R.dimen.assetRatio).toString()
        }

        // A size-matched URL needs both the tile width and the tile height from a
        // TileSizeAdapter. If either is missing, or no URL comes back, the image URL is sized to the
        // view.
        val url = getTileWidth()?.let { tileWidth ->
            getTileHeight()?.let { tileHeight ->
                image?.urlForRecommendedSize(tileWidth, tileHeight)
            }
        } ?: image.urlForViewOrNull(mainImage)

        mainImage.loadUrl(url)
    }

    /**
     * The surrounding icon goes to `bindAsset` only when its type is ICON. Either overlays or such
     * an icon count as overlay content, and a non-blank overlay title counts as title content.
     */
    private fun bindAssetDetails(asset: ShortNav, textTitle: String?) {
        val surroundedIcon = asset.images.getIconAndPickQuality(AssetImageSize.AUTOMATICALLY_RESIZABLE)
        val iconAnimated = surroundedIcon?.type == AssetImageType.ICON

        bindAsset(asset, icon = if (iconAnimated) surroundedIcon else null)
        asset.loadImage(adapterImageType())

        val iconImages = asset.overlays.isNotNullOrEmpty() || iconAnimated
        val bannerImages = textTitle.isNullOrBlank().not()

        applyGuidelineLayout(bannerImages, iconImages)
    }

    private fun reportAssetSelected(shortAsset: ShortNav) {
        // No analytics are sent when the holder has no row title.
        rowTitle?.let {
            trackRowEvent(it, shortAsset)
            trackAssetView(it, renderType, shortAsset)

            // The component is compared with the lower-case form of the name, independent of the
            // device's locale.
            if (shortAsset.component == "DISCOVERY".lowercase(Locale.ROOT)) {
                trackDiscoveryClick(shortAsset)
            }
        }
    }

    private fun getTileHeight() = (bindingAdapter as? TileSizeAdapter)?.tileHeight()


    /**
     * With neither title nor overlay nothing is changed, so guidelines and max lines keep their
     * earlier values. Example: title and overlay set the guides to 0.15/0.55/0.85 with 1 line,
     * while title alone sets them to 0/0/1 with 2 lines.
     */
    private fun applyGuidelineLayout(hasTitle: Boolean, hasOverlay: Boolean) {
        if (hasTitle && hasOverlay) {
            setGuidelinePercents(0.15f, 0.55f, 0.85f, 1)
        } else if (hasTitle) {
            setGuidelinePercents(0f, 0f, 1f, 2)
        } else if (hasOverlay) {
            setGuidelinePercents(0.275f, 0.725f, 0.725f, 2)
        }
    }

    /**
     * Items that are not ShortNav are ignored, leaving the view as it was bound before.
     */
    override fun bind(shortAsset: ShortAsset, callback: AssetAdapter.AssetAdapterCallback, payloads: MutableList<Bundle>) {
        if (shortAsset !is ShortNav) return

        resetState()

        // The settings flag picks where the title appears; either branch returns the translated
        // title for the content description.
        val translatedName = if (settings().isTitleOnOverlay()) {
            bindTitleOnly(shortAsset)
        } else {
            bindTitleWithDescription(shortAsset)
        }

        // The tracker is filled before the callback receives it, so the callback gets a tracker
        // that already holds the current position and row data.
        itemView.setOnClickListener {
            updateTrackingData()
            callback.onAssetSelected(shortAsset, getNavigationTracker())
            reportAssetSelected(shortAsset)
        }

        // The content description is the first non-blank value among translated name, component
        // title and alt text; otherwise `internalTitle` is used as it is.
        itemView.contentDescription = translatedName.takeNotBlank
                ?: shortAsset.componentTitle.takeNotBlank
                ?: shortAsset.altText.takeNotBlank
                    ?: shortAsset.internalTitle
    }

    /**
     * Returns the tracker, or null without setting anything when the adapter is not an
     * AssetAdapter.
     */
    private fun updateTrackingData() = getNavigationTracker()?.also { tracker ->
        tracker.setAssetsCount(getTotalCount()?.toString())
        tracker.setRowTitle(rowTitle)
        tracker.setPosition(getPositionLabel())
        tracker.setDeviceName(itemView.context.getDeviceName())
        tracker.setRowId(getAdapterRowId())
        tracker.setInternalId(internalId)
    }

    /**
     * Example: a tile height of 200 gives a title size of 40 px.
     */
    private fun setGuidelinePercents(guide1: Float, guide2: Float, guide3: Float, maxLines: Int) {
        guidelineTop?.setGuidelinePercent(guide1)
        guidelineMiddle?.setGuidelinePercent(guide2)
        guidelineBottom?.setGuidelinePercent(guide3)
        // The title text size in pixels is the tile height times 0.2. It is unchanged
        // when the adapter is not a TileSizeAdapter.
        getTileHeight()?.let {
            navAssetTitleTextView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, (it * 0.2).toFloat())
        }
        navAssetTitleTextView?.maxLines = maxLines
    }

    /**
     * The component is passed in two argument positions, next to the internal title.
     */
    private fun trackDiscoveryClick(shortAsset: ShortNav) = ExApplication.services().analyticsEvents().trackPageEvent(
        context().getDeviceName(),
        shortAsset.component,
        getNavigationTracker(),
        shortAsset.component,
        shortAsset.internalTitle
    )

    /**
     * The selected id falls back to `title` when `internalTitle` is null, and the click is always
     * reported as a collection.
     */
    private fun trackRowEvent(title: String, shortAsset: ShortNav) = ExApplication.services().analyticsTracker().trackRowClick(
        deviceName = itemView.context.getDeviceName(),
        title = title,
        selectedObjectId = shortAsset.internalTitle ?: shortAsset.title,
        assetsCount = getTotalCount()?.toString(),
        position = getPositionLabel(),
        isCollection = true
    )

    /**
     * Called from the click path, so this row-render event is sent when an asset is selected, not
     * when the tile is drawn.
     */
    private fun trackAssetView(title: String, renderType: RenderType?, shortAsset: ShortNav) = ExApplication.services().analyticsEvents().trackRowRender(
        title,
        renderType,
        internalId = internalId,
        itemView.context.getDeviceName(),
        shortAsset = shortAsset,
        getNavigationTracker()
    )
}
