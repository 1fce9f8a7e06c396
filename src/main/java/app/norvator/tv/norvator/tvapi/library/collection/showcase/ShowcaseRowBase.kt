/*
 * Shows a discovery row as one image with a text, using the first asset the view model delivers
 * for the row's query. initViews must run on the inflated layout before bind; otherwise image and
 * description stay null and nothing is drawn into them. bind observes the query's asset state with
 * the row's lifecycle owner, after dropping only its own earlier observer, and asks for a load
 * when the state has no value yet. A Populated state shows its first asset. A state that is
 * neither Populated nor Loading removes a programme row through the callback. A click opens the
 * asset, leads to signing in or opens the row, depending on showsProgram and the login state.
 */
package app.norvator.tv.norvator.tvapi.library.collection.showcase

import analytics.AssetAmplitudeData
import android.content.Context
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import app.core.TranslationService
import app.norvator.tv.norvator.R
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.DiscoveryRow
import app.norvator.tv.norvator.model.tvapi.NextAssetsModel
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ViewState
import app.norvator.tv.norvator.model.tvapi.getImageBasedOnAdapterTypeOrNull
import app.norvator.tv.norvator.model.tvapi.urlForViewOrNull
import app.norvator.tv.norvator.tvapi.discovery.DiscoveryRowData
import app.settings.store.UserPreferences
import imaging.loadUrl

/**
 * A discovery row shown as one large image with a text, from the first asset of the row's query.
 * A programme row ([showsProgram]) shows that asset's description and opens it; an offer row shows
 * the row's own text and, for a signed-out user, leads to signing up or in.
 */
open class ShowcaseRowBase(
    context: Context,
    protected val translator: TranslationService,
    private val showsProgram: Boolean = false,
    private val sharedPref: UserPreferences? = null,
    private val hasSignupOption: Boolean = false,
    private val topSpace: Int? = null
) : FrameLayout(context) {

    var currentDiscoveryRowData: DiscoveryRowData<DiscoveryRow>? = null
        private set
    var image: ImageView? = null
        private set
    var description: TextView? = null
        private set

    /**
     * Cleared on each bind, so a click before the new asset arrives never opens the previous row's
     * asset.
     */
    private var firstAsset: ShortAsset? = null

    /** The row state this view follows and its observer; other rows of the same query follow it too. */
    private var followed: Pair<LiveData<ViewState<NextAssetsModel>>, Observer<ViewState<NextAssetsModel>>>? = null

    /** Finds the image and text of the row's layout, once it is inflated. */
    fun initViews() {
        image = findViewById(R.id.image)
        description = findViewById(R.id.description)
    }

    open fun bind(discoveryRowData: DiscoveryRowData<DiscoveryRow>, absoluteAdapterPosition: () -> Int) {
        currentDiscoveryRowData = discoveryRowData
        val row = discoveryRowData.row ?: return
        firstAsset = null
        // The top space is added only for the row at position 0, and only when topSpace is given.
        if (discoveryRowData.position == 0) topSpace?.let { setPadding(paddingLeft, it, paddingRight, paddingBottom) }
        // A programme row clears its text until its asset arrives. An offer row shows its
        // translated description, falling back to the raw text or to empty.
        description?.text = if (showsProgram) null else translator.translateOrDefault(row.desc) { row.desc.orEmpty() }
        // The position is read when the click happens, so it reflects where the row is then.
        setOnClickListener { onRowClick(discoveryRowData, row, absoluteAdapterPosition()) }

        val assets = discoveryRowData.viewModel.getAssetsFor(row.query)
        // Only this view's own earlier observer goes, so the other rows of the same query keep following it.
        followed?.let { (state, observer) -> state.removeObserver(observer) }
        val observer = Observer<ViewState<NextAssetsModel>> { state ->
            when (state) {
                is ViewState.Populated -> state.data.assets.firstOrNull()?.let { showAsset(it, discoveryRowData.imageType ?: row.imageType) }
                is ViewState.Loading -> Unit
                else -> if (showsProgram) discoveryRowData.callback.onRemoveRow(row)
            }
        }
        followed = assets?.let { it to observer }
        assets?.observe(discoveryRowData.lifecycleOwner, observer)
        // A load is requested only when the state holds no value yet; a state already holding
        // data, Loading or an error is reused.
        if (assets?.value == null) discoveryRowData.viewModel.loadMoreAssets(row.query, true)
    }

    private fun showAsset(asset: ShortAsset, imageType: AdapterImageType) {
        firstAsset = asset
        image?.let { view ->
            view.contentDescription = asset.title
            // The image is chosen to match the image type.
            view.loadUrl(getImageBasedOnAdapterTypeOrNull(asset.images, imageType).urlForViewOrNull(view))
        }
        if (showsProgram) description?.text = asset.description
    }

    private fun onRowClick(data: DiscoveryRowData<DiscoveryRow>, row: DiscoveryRow, feedPosition: Int) {
        val asset = firstAsset
        when {
            // A programme row clicked before its asset arrives falls through to onRowClick.
            showsProgram && asset != null -> data.callback.onRowSelected(asset, AssetAmplitudeData(null, row.title, feedPosition))
            // The check is false for a missing sharedPref too, so an offer row without preferences
            // always leads to signing up or in.
            !showsProgram && sharedPref?.isLoggedIn() != true -> data.itemClickListener.get()?.onAuthButtonClick(hasSignupOption)
            else -> data.itemClickListener.get()?.onRowClick(row)
        }
    }
}
