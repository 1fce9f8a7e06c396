/*
 * Hosts a discovery page: a RecyclerView of rows fed by a fragment-scoped DiscoveryViewModel, with
 * a header, title and ad image above it. onCreate gets the view model, and onViewCreated wires the
 * adapter, view-state observer and event collectors. It then loads the page by the component's
 * discovery name or id. The row adapter calls back here for clicks, scrolling and header changes.
 * The page also serves as its own ad host, fading the header with an animation guarded by the
 * animating flag. View references are dropped in onDestroyView because the fragment lives on
 * without its view.
 */
package app.norvator.tv.norvator.tvapi.discovery

import amplitude.AmplitudeParams
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.auth.AuthViewModel
import app.injection2.DiscoveryViewModel
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.R
import app.norvator.tv.norvator.login.tvapi.OroLoginActivity
import app.norvator.tv.norvator.model.avod.AvodData
import app.norvator.tv.norvator.model.tvapi.CollectionRow
import app.norvator.tv.norvator.model.tvapi.DeletableType
import app.norvator.tv.norvator.model.tvapi.DiscoveryRow
import app.norvator.tv.norvator.model.tvapi.ShortNav
import app.norvator.tv.norvator.model.tvapi.ViewState
import app.norvator.tv.norvator.model.tvapi.components.DiscoveryComponent
import app.norvator.tv.norvator.tvapi.BaseTvApiFragment
import app.npvr.NpvrManager
import imaging.loadUrl
import kotlinx.coroutines.launch
import talnetia.NavAssetsFragment
import java.lang.ref.WeakReference

/**
 * A discovery page: its rows from the [DiscoveryViewModel], under a title that gives way to the
 * page's title row and comes back once that row scrolls away.
 */
class DiscoveryFragment : BaseTvApiFragment<DiscoveryComponent>(),
    DiscoveryRowAdapter.DiscoveryItemClickListener,
    DiscoveryRowAdapter.DiscoveryAdapterCallback,
    DiscoveryController,
    DiscoveryController.AdsHost {

    /**
     * Set in onCreate, so it exists before onViewCreated and every collector uses it.
     */
    private lateinit var viewModel: DiscoveryViewModel
    /**
     * These view references are nulled in onDestroyView; all later uses go through ?., so they
     * turn into no-ops.
     */
    private var adapter: DiscoveryRowAdapter? = null
    private var header: View? = null
    private var titleView: TextView? = null
    private var ad: ImageView? = null
    /**
     * True while a header fade runs; setToolbarVisible does nothing meanwhile.
     */
    private var animating = false

    override val vm = object : DiscoveryController.PageModel {
        /** Rows that show playback progress load again. */
        override fun refresh() = viewModel.emitDeletableType(DeletableType.MARKERS)

        // Gives an empty string when the page has no rows yet.
        override fun rowQuery(): String = lastRow?.query.orEmpty()
    }

    /**
     * The fragment shows its own ads, so it returns itself.
     */
    override val detailsViewModel: DiscoveryController.AdsHost
        get() = this

    override val currentSection: String?
        get() = currentPage().id

    override val lastRow: DiscoveryRow?
        get() = viewModel.discoveryRows.lastOrNull()

    /**
     * This page passes no row source or row settings.
     */
    override val rowSource: String? = null

    override val rowSettings: Map<String, String>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this fragment, so the same instance serves each new view of it.
        viewModel = ViewModelProvider(this, ExApplication.viewModelFactory).get(DiscoveryViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_discovery, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        header = view.findViewById(R.id.discovery_header)
        titleView = view.findViewById<TextView>(R.id.discovery_title).also { it.text = title }
        ad = view.findViewById(R.id.discovery_ad)
        val progress = view.findViewById<ProgressBar>(R.id.discovery_progress)
        val empty = view.findViewById<TextView>(R.id.discovery_empty)
        val rows = view.findViewById<RecyclerView>(R.id.discovery_rows)
        // The fragment is passed three times: twice weakly, as click listener and adapter
        // callback, and once strongly.
        val rowAdapter = DiscoveryRowAdapter(
            viewModel, viewLifecycleOwner, WeakReference(this), WeakReference(this), this,
            resources.getDimensionPixelSize(R.dimen.top_spacing)
        )
        adapter = rowAdapter
        rows.layoutManager = LinearLayoutManager(requireContext())
        rows.adapter = rowAdapter

        // Loading shows the spinner; Empty or NoResults show the translated no-data text, which is
        // cleared in every other state. Only Populated redraws all rows.
        viewModel.viewState.observe(viewLifecycleOwner) { state ->
            progress.isVisible = state is ViewState.Loading
            empty.isVisible = state is ViewState.Empty || state is ViewState.NoResults
            empty.text = if (empty.isVisible) translator.translateArgs("sg.ui.library.no_data") else null
            if (state is ViewState.Populated) rowAdapter.notifyDataSetChanged()
        }
        // One owner for every collector, so all of them stop when this view is destroyed.
        val owner = viewLifecycleOwner
        owner.lifecycleScope.launch { unitLifecycleCollect(owner, viewModel.markersChanged, this@DiscoveryFragment) }
        owner.lifecycleScope.launch { lifecycleCollect(owner, viewModel.adsDataFlow, this@DiscoveryFragment) }
        owner.lifecycleScope.launch { rowLifecycleCollect(owner, viewModel.emptyRowEvent, this@DiscoveryFragment) }
        // A deletable event redraws only the row of its query.
        viewModel.collectDeletableEvents(owner.lifecycleScope) { query -> adapter?.notifyQueryChanged(query) }
        loadPage()
    }

    override fun onDestroyView() {
        // Expiry timers of the rows are cleared before the view goes away.
        viewModel.clearExpirables()
        adapter = null
        header = null
        titleView = null
        ad = null
        super.onDestroyView()
    }

    private fun loadPage() {
        val page = component()
        // The discovery name is used when set; otherwise the component id.
        viewModel.loadDiscoveryPage(currentNavigationComponent, page.discoveryName ?: page.id, title)
    }

    /**
     * Same as a row click; deletableType is ignored.
     */
    override fun onSeeAllButtonClick(discoveryRow: DiscoveryRow, deletableType: DeletableType?) = onRowClick(discoveryRow)

    /** A row opens as a grid of all its assets. */
    override fun onRowClick(discoveryRow: DiscoveryRow) = NavAssetsFragment.show(
        requireActivity(),
        CollectionRow(discoveryRow.title, discoveryRow.label, discoveryRow.labelParams, discoveryRow.query, null, discoveryRow.imageType)
    )

    /** A navigation tile opens the grid of its query. */
    override fun onNavClick(navAsset: ShortNav, amplitudeParams: AmplitudeParams?) {
        // A tile without a query opens nothing.
        val query = navAsset.query ?: return
        NavAssetsFragment.show(requireActivity(), CollectionRow(navAsset.title, navAsset.label, navAsset.labelParams, query, null, null))
    }

    /** Logs the chosen action and opens the login screen at it: sign-up when [isSignUp] and offered, else sign-in. */
    override fun onAuthButtonClick(isSignUp: Boolean) {
        // Scoped to this fragment like the discovery view model.
        val auth = ViewModelProvider(this, ExApplication.viewModelFactory).get(AuthViewModel::class.java)
        // Runs in the view's scope, so leaving the view cancels it before the login starts.
        viewLifecycleOwner.lifecycleScope.launch {
            val actions = auth.resolveAuthAction()
            val signUp = listOf(NpvrManager.AuthLogAction.REGISTER, NpvrManager.AuthLogAction.SIGNUP)
            // Takes the first of the two actions whose sign-up kind matches isSignUp. For example,
            // isSignUp true with a sign-in first and a SIGNUP second picks the second. When
            // neither matches, the first is used.
            val chosen = listOfNotNull(actions.first, actions.second).firstOrNull { (it.action in signUp) == isSignUp } ?: actions.first
            // The action is tracked before the login screen opens.
            auth.trackAuthAction(chosen.action)
            startActivity(Intent(requireContext(), OroLoginActivity::class.java).putExtra(OroLoginActivity.EXTRA_ACTION, chosen.key))
        }
    }

    override fun onCloseClick() {
        parentFragmentManager.popBackStack()
    }

    override fun registerRefresh(discoveryRow: DiscoveryRow, refreshItemCallback: () -> Unit) =
        viewModel.registerRowExpiry(discoveryRow, refreshItemCallback, viewLifecycleOwner.lifecycleScope)

    override fun onScrollProgress(percentage: Float) {
        // Fades with scroll: at 0.25 the header's alpha is 0.75.
        header?.alpha = 1f - percentage
    }

    override fun setToolbarVisible(visible: Boolean) {
        val view = header ?: return
        // Nothing happens while a fade runs or when the header is already in the wanted state.
        if (animating || view.isVisible == visible) return
        // The flag is set before the fade starts; VisibilityAnimationListener receives this
        // fragment as its controller.
        setAnimating(true)
        // Made visible first so a fade-in can be seen from alpha 0.
        view.isVisible = true
        view.animate().alpha(if (visible) 1f else 0f).setListener(VisibilityAnimationListener(view, visible, this))
    }

    /**
     * Without a header the offset is 0.
     */
    override fun getTopOffset(): Int = header?.height ?: 0

    override fun setHeaderVisible(visible: Boolean) {
        // Only the title changes, not the whole header.
        titleView?.isVisible = visible
    }

    /**
     * The footer follows the toolbar.
     */
    override fun setFooterVisible(visible: Boolean) = setToolbarVisible(visible)

    override fun afterUnitUpdate() {
        adapter?.notifyDataSetChanged()
    }

    /** Loads the page again when its rows' query changed, then shows the row of [query] again. */
    override fun updateDiscovery(query: String, rowSource: String?, rowSettings: Map<String, String>?, queryChanged: Boolean) {
        // A reload happens only when the query changed; the query's row is redrawn either way.
        if (queryChanged) loadPage()
        adapter?.notifyQueryChanged(query)
    }

    override fun setAnimating(animating: Boolean) {
        this.animating = animating
    }

    /** Shows the ad of the page's section; a click opens its link. */
    override fun showAvod(avodData: AvodData, section: String?) {
        val view = ad ?: return
        // An ad for this exact section wins; otherwise the first ad with no section. With section
        // "home", a "home" ad beats a general one.
        val avod = avodData.ads.firstOrNull { it.section == section } ?: avodData.ads.firstOrNull { it.section == null }
        // With no image URL the ad view is hidden.
        view.isVisible = avod?.imageUrl != null
        view.loadUrl(avod?.imageUrl)
        // Without a click URL no listener is set.
        view.setOnClickListener(avod?.clickUrl?.let { url -> { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) } })
    }
}
