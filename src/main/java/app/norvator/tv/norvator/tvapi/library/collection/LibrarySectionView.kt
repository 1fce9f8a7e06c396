/*
 * Base layout for one titled library section: it inflates a title and a RecyclerView, and leaves
 * the adapter and layout manager to subclasses. bind stores the title and view model. The first
 * bind configures the RecyclerView once, and every later bind only swaps in a fresh adapter from
 * createAdapter.
 */
package app.norvator.tv.norvator.tvapi.library.collection

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import res.R
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.AdapterType
import app.norvator.tv.norvator.model.tvapi.components.LibraryFilterComponent
import views.ViewUtils
import decoration.GridSpacingItemDecoration
import decoration.assetPadding
import extensions.paddingLeftLandscape
import extensions.paddingRightLandscape
import amplitude.AmplitudeParams

abstract class LibrarySectionView<Adapter : RecyclerView.Adapter<*>, Data, ViewModel : androidx.lifecycle.ViewModel>(
    context: Context,
    private val adapterType: AdapterType
) : LinearLayout(context) {

    protected var viewModel: ViewModel? = null
    /**
     * A null adapter means the RecyclerView has not been configured yet. bind uses this to decide
     * whether to run setupRecyclerView.
     */
    protected var adapter: Adapter? = null

    private val sectionTitle: TextView
    private val sectionAssets: RecyclerView

    init {
        orientation = VERTICAL
        View.inflate(context, R.layout.component_hub_section, this)
        // The child views are looked up only after inflation has attached the layout to this view.
        ViewUtils.prepareView(this)
        sectionTitle = findViewById(R.id.assets_title)
        sectionAssets = findViewById(R.id.assets)
    }

    /**
     * Always builds and installs a new adapter rather than updating the old one in place.
     */
    private fun updateAdapter(
        adapterImageType: AdapterImageType,
        showMoreClickListener: ((LibraryFilterComponent) -> Unit)?,
        data: Data,
        amplitudeParams: AmplitudeParams?
    ) {
        val updatedAdapter = createAdapter(adapterImageType, showMoreClickListener, data, amplitudeParams)
        adapter = updatedAdapter
        sectionAssets.adapter = updatedAdapter
    }

    protected fun bind(
        data: Data,
        viewModel: ViewModel,
        title: String?,
        adapterImageType: AdapterImageType,
        showMoreClickListener: ((LibraryFilterComponent) -> Unit)?,
        amplitudeParams: AmplitudeParams?
    ) {
        sectionTitle.text = title
        this.viewModel = viewModel
        // Running setup only while the adapter is null keeps the spacing decoration from being
        // added again on each rebind.
        if (adapter == null) setupRecyclerView(adapterImageType, showMoreClickListener, data, amplitudeParams)
        else updateAdapter(adapterImageType, showMoreClickListener, data, amplitudeParams)
    }

    abstract fun createAdapter(
        adapterImageType: AdapterImageType,
        showMoreClickListener: ((LibraryFilterComponent) -> Unit)?,
        data: Data,
        amplitudeParams: AmplitudeParams?
    ): Adapter

    /**
     * An override must call super, because updateAdapter is private. Without it the adapter stays
     * null, and every bind would repeat the setup.
     */
    protected open fun setupRecyclerView(
        adapterImageType: AdapterImageType,
        showMoreClickListener: ((LibraryFilterComponent) -> Unit)?,
        data: Data,
        amplitudeParams: AmplitudeParams?
    ) {
        val dividerItemDecoration = GridSpacingItemDecoration(
            context.paddingLeftLandscape,
            context.paddingRightLandscape,
            spacing = context.assetPadding,
            recyclerView = sectionAssets
        )

        sectionAssets.addItemDecoration(dividerItemDecoration)
        sectionAssets.layoutManager = createLayoutManager(adapterImageType)
        // Fixed size tells the RecyclerView that its size does not depend on adapter changes.
        sectionAssets.setHasFixedSize(true)
        sectionAssets.isNestedScrollingEnabled = false
        // Disabling clipping lets items draw into the padding that the decoration and insets
        // provide.
        sectionAssets.clipToPadding = false

        updateAdapter(adapterImageType, showMoreClickListener, data, amplitudeParams)
    }

    abstract fun createLayoutManager(adapterImageType: AdapterImageType): RecyclerView.LayoutManager

    protected fun getRecyclerView() = sectionAssets
    fun getAdapterType() = adapterType
}
