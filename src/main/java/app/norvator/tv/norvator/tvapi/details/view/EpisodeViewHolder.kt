/*
 * Builds an episode row in code as a horizontal LinearLayout: a fixed-size image on the left and a
 * weighted text column on the right. The constructor sets the layout once. bind fills it for each
 * item and replaces the click listener, so a recycled holder never keeps an old item. The action
 * strip runs in list mode, so the episode shows one button that passes its actions to the
 * callback. viewTypeFor gives landscape and portrait different view types, so the adapter keeps
 * their differently sized holders apart.
 */
package app.norvator.tv.norvator.tvapi.details.view

import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.config.ConfigSource
import app.core.PermissionManager
import app.core.TranslationService
import app.download.osd.asset.durationText
import app.download.osd.asset.episodeTitle
import app.download.osd.asset.getSubtitle
import app.download.osd.views.updateProgressBar
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.DetailsItem
import app.norvator.tv.norvator.model.tvapi.PastAsset
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.getImageBasedOnAdapterTypeOrNull
import app.norvator.tv.norvator.model.tvapi.urlForViewOrNull
import app.norvator.tv.norvator.tvapi.details.DetailsAdapter
import base.ItemData
import base.ViewHolderBase
import images.loadImage
import models.DetailsActionModel
import views.setTextOrHide
import java.text.DateFormat
import java.util.Date
import java.util.Locale

/**
 * One episode of a details page: its image, title, place in the series, air date, duration,
 * description and progress, with its actions. Landscape lists take the landscape image.
 * Choosing it plays it when the page may play, else shows it in the page's header.
 */
class EpisodeViewHolder(
    parent: ViewGroup,
    private val translator: TranslationService,
    private val locale: Locale,
    config: ConfigSource,
    isLandscape: Boolean,
    permissionManager: PermissionManager,
    actionModel: DetailsActionModel,
    callback: DetailsAdapter.DetailsCallback
) : ViewHolderBase<DetailsItem, DetailsAdapter.DetailsCallback>(LinearLayout(parent.context)) {

    /**
     * Fixed per holder; bind always asks for this image kind.
     */
    private val imageType = if (isLandscape) AdapterImageType.LANDSCAPE else AdapterImageType.PORTRAIT
    private val image = ImageView(parent.context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
    private val title = TextView(parent.context)
    private val subtitle = TextView(parent.context)
    private val description = TextView(parent.context)
    /**
     * The horizontal style gives a bar whose filled part shows progress, not a spinner.
     */
    private val progress = ProgressBar(parent.context, null, android.R.attr.progressBarStyleHorizontal)
    /**
     * false puts the strip in list mode: one button that hands all actions to the callback.
     */
    private val actions = DetailsActionView(parent.context).apply {
        setup(actionModel, translator, permissionManager, config, callback, false)
    }

    init {
        // The image is a quarter of the screen width. On a 1080 px screen that is 270 px, giving
        // 151 px high in landscape (270*9/16 with integer division) or 405 px in portrait
        // (270*3/2).
        val width = parent.resources.displayMetrics.widthPixels / IMAGE_WIDTH_DIVISOR
        val height = if (isLandscape) width * 9 / 16 else width * 3 / 2
        val text = LinearLayout(parent.context).apply {
            orientation = LinearLayout.VERTICAL
            listOf(title, subtitle, description, progress, actions).forEach(::addView)
        }
        (itemView as LinearLayout).apply {
            orientation = LinearLayout.HORIZONTAL
            // The item view sits directly in a RecyclerView, so it needs RecyclerView layout
            // params.
            layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
            isFocusable = true
            addView(image, LinearLayout.LayoutParams(width, height))
            // Zero width with weight 1 lets the text column take all the width the image leaves.
            addView(text, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        }
    }

    override fun bind(itemData: ItemData<DetailsItem>, callback: DetailsAdapter.DetailsCallback, payloads: MutableList<Bundle>?) {
        val item = itemData.data
        val asset = item.shortAsset
        image.loadImage(getImageBasedOnAdapterTypeOrNull(asset.images, imageType).urlForViewOrNull(image))
        // The episode title is used when present; otherwise the asset title.
        title.text = asset.episodeTitle ?: asset.title
        subtitle.setTextOrHide(subtitleOf(asset, item.isLive))
        description.setTextOrHide(asset.description)
        // Set on every bind because holders are reused; without the reset, a cut description would
        // stay cut for the next item.
        description.maxLines = if (item.withShortDescription) SHORT_DESCRIPTION_LINES else Int.MAX_VALUE
        // updateProgressBar's return value decides whether the bar shows at all.
        progress.isVisible = progress.updateProgressBar(item.stopMarker, asset, item.isLive)
        actions.setDetails(item)
        itemView.setOnClickListener {
            // The item's playability is read when bind runs, not when the click happens.
            if (item.isPlayable) callback.playAsset(asset) else callback.onAssetClick(asset)
        }
    }

    /** "S2 E5 · 12 March 2024 · 45 min", with "live" first while it airs. */
    private fun subtitleOf(asset: ShortAsset, isLive: Boolean): String = listOfNotNull(
        translator.translateArgs("sg.ui.label.live").takeIf { isLive },
        asset.getSubtitle(),
        (asset as? PastAsset)?.let { DateFormat.getDateInstance(DateFormat.LONG, locale).format(Date(it.startTime)) },
        asset.durationText.takeIf { it.isNotEmpty() }
    ).joinToString(" · ")

    /**
     * Landscape and portrait use distinct view types, so the RecyclerView never hands a landscape
     * holder to a portrait item.
     */
    companion object {
        private const val VIEW_TYPE_PORTRAIT = 7
        private const val VIEW_TYPE_LANDSCAPE = 9
        private const val IMAGE_WIDTH_DIVISOR = 4
        private const val SHORT_DESCRIPTION_LINES = 2

        fun viewTypeFor(isLandscape: Boolean): Int = if (isLandscape) VIEW_TYPE_LANDSCAPE else VIEW_TYPE_PORTRAIT
    }
}
