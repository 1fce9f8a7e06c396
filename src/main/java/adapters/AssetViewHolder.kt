/*
 * Binds one asset into a reused tile view. bind always clears the tile with resetState first. It
 * then fills the title, subtitle and image, and wires click and long press to the
 * AssetAdapterCallback. Row-wide facts are read through bindingAdapter cast to TileAdapter, so a
 * tile in an adapter that does not implement it shows its title, shows no subtitle, offers no
 * options and sends null analytics. The translation service is injected from the app component
 * during construction.
 */
package adapters

import amplitude.AmplitudeParams
import analytics.AssetAmplitudeData
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.core.TranslationService
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.R
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.AdapterType
import app.norvator.tv.norvator.model.tvapi.AssetImage
import app.norvator.tv.norvator.model.tvapi.PlaceholderAsset
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortShort
import app.norvator.tv.norvator.model.tvapi.getImageBasedOnAdapterTypeOrNull
import app.norvator.tv.norvator.model.tvapi.urlForViewOrNull
import imaging.loadUrl
import javax.inject.Inject
import ui.clearImage

/**
 * A tile of an asset list, inflated from the layout its view type names. It shows the asset's
 * image and title; a click opens the asset, a long press asks for the options of a deletable one.
 */
open class AssetViewHolder(
    parent: ViewGroup,
    private val viewType: Int,
    protected val adapterType: AdapterType
) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false)) {

    /**
     * Set by the injection in init, so it is ready as soon as the holder exists.
     */
    @Inject
    lateinit var translationService: TranslationService

    /**
     * Layouts without these ids leave the views null, and every use below goes through ?.
     */
    val titleView: TextView? = itemView.findViewById(R.id.asset_title)
    /**
     * Declared non-null, so a layout without main_image makes construction throw a
     * NullPointerException.
     */
    val mainImage: ImageView = itemView.findViewById(R.id.main_image)
    private val subtitleView: TextView? = itemView.findViewById(R.id.asset_subtitle)
    private val iconView: ImageView? = itemView.findViewById(R.id.asset_icon)

    init {
        ExApplication.appComponent().inject(this)
    }

    /** How this tile lays out its title. */
    inner class Settings {
        /** A tile without a title area below its image shows the title over the image. */
        fun isTitleOnOverlay(): Boolean = titleView == null
    }

    /**
     * Returns a new Settings object on each call; it holds no state of its own.
     */
    fun settings() = Settings()

    fun context(): Context = itemView.context

    /**
     * Derived from the layout id; for example, item_asset_landscape gives LANDSCAPE.
     */
    fun adapterImageType(): AdapterImageType = AssetHolders.imageTypeOf(viewType)

    /** Clears what an earlier asset left on a reused tile. */
    fun resetState() {
        // Listeners and descriptions left by the previous asset would otherwise act for the new
        // one.
        itemView.setOnClickListener(null)
        itemView.setOnLongClickListener(null)
        itemView.contentDescription = null
        titleView?.text = null
        // Hidden here, and shown again only when bind finds a subtitle.
        subtitleView?.isVisible = false
        iconView?.isVisible = false
        mainImage.clearImage()
    }

    /** Shows the asset's title, and [icon] over the image when one is given. */
    fun bindAsset(asset: ShortAsset, icon: AssetImage? = null) {
        titleView?.text = asset.title
        // The image gets the title as its description, so a screen reader names the picture.
        mainImage.contentDescription = asset.title
        // The icon view is visible only when an icon is passed; a null icon hides it and loads
        // nothing.
        iconView?.let { view ->
            view.isVisible = icon != null
            icon?.let { view.loadUrl(it.urlForViewOrNull(view)) }
        }
    }

    open fun bind(shortAsset: ShortAsset, callback: AssetAdapter.AssetAdapterCallback, payloads: MutableList<Bundle>) {
        // Runs before the placeholder check, so a placeholder tile keeps nothing from an earlier
        // asset.
        resetState()
        // A placeholder only keeps the tile's place while its row loads.
        if (shortAsset is PlaceholderAsset) return
        bindAsset(shortAsset)
        // Null when the adapter does not implement TileAdapter; each use below then falls back.
        val adapter = bindingAdapter as? TileAdapter
        // Comparing with != true keeps titles visible when there is no adapter.
        titleView?.isVisible = adapter?.isTitleSuppressed() != true
        // The subtitle view is shown only for a non-null subtitle.
        adapter?.subtitleFor(shortAsset)?.let { subtitle ->
            subtitleView?.text = subtitle
            subtitleView?.isVisible = true
        }
        // Loads the asset image that matches this tile's layout image type.
        mainImage.loadUrl(getImageBasedOnAdapterTypeOrNull(shortAsset.images, adapterImageType()).urlForViewOrNull(mainImage))
        itemView.setOnClickListener {
            // Read when the tile is clicked, not when it is bound.
            val params = adapter?.analyticsParams()
            // Shorts go only to onShortClick. Other assets fire the plain selection first and then
            // the analytics chain.
            if (shortAsset is ShortShort) {
                callback.onShortClick(shortAsset, params)
            } else {
                callback.onAssetSelected(shortAsset)
                // assetAmplitudeData reads absoluteAdapterPosition at click time; it is
                // RecyclerView.NO_POSITION (-1) when the tile is no longer in an adapter.
                callback.onAssetClick(shortAsset, assetAmplitudeData(params))
            }
        }
        // Only assets the user may delete have options.
        if (adapter?.isDeletable() == true) {
            itemView.setOnLongClickListener {
                callback.onAssetOptionsClick(shortAsset)
                // Returning true consumes the long press, so no click follows it.
                true
            }
        }
    }

    /** Where the tile was chosen: its row's analytics and its place in the row. */
    protected fun assetAmplitudeData(params: AmplitudeParams?) =
        AssetAmplitudeData(params, (bindingAdapter as? TileAdapter)?.rowTitle(), absoluteAdapterPosition)
}
