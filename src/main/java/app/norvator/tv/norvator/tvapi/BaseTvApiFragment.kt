/*
 * Serves as the base for the pages built from a navigation entry. forPage picks the fragment
 * subclass by the kind of the entry's main component and stores the entry. Every later accessor
 * reads the page through currentNavigationComponent. The page also keeps state the host sets and
 * reads back: the one filter it shows, which decides mode; the list of filters it last offered;
 * and a header view the host lends and takes back through releaseViews.
 */
package app.norvator.tv.norvator.tvapi

import android.view.View
import app.config.ConfigSource
import app.core.TranslationService
import app.norvator.tv.norvator.model.tvapi.components.DiscoveryComponent
import app.norvator.tv.norvator.model.tvapi.components.GuideComponent
import app.norvator.tv.norvator.model.tvapi.components.LibraryComponent
import app.norvator.tv.norvator.model.tvapi.components.NavigationComponent
import app.norvator.tv.norvator.tvapi.discovery.DiscoveryFragment
import guide.GuideFragment
import library.LibraryFragment
import app.norvator.tv.norvator.model.tvapi.components.LibraryFilterComponent
import app.norvator.tv.norvator.model.tvapi.components.MainComponent

/**
 * A page of the TV API navigation, showing the main component [C] of its navigation entry. A page
 * may show one filter of its component, and may offer its filters to the host to choose from.
 */
abstract class BaseTvApiFragment<C : MainComponent> : BasePageFragment() {

    /** Whether the page shows its whole component or one filter of it. */
    enum class Mode {
        PAGE,
        FILTER
    }

    private var filter: LibraryFilterComponent? = null
    private var filters: List<LibraryFilterComponent> = emptyList()

    private var header: View? = null

    /** Called when the page offers its filters, with the one it shows. */
    var onComponentsShown: ((LibraryFilterComponent, List<LibraryFilterComponent>) -> Unit)? = null

    /**
     * Worked out on each read, so setting the filter component to null puts the page back in PAGE
     * mode at once.
     */
    val mode: Mode
        get() = if (filter == null) Mode.PAGE else Mode.FILTER

    fun currentPage(): MainComponent = currentNavigationComponent.mainComponent

    /**
     * Because of erasure the cast is not checked here, so a component that is not really a C fails
     * only where the caller uses it as C.
     */
    @Suppress("UNCHECKED_CAST")
    fun component(): C = currentPage() as C

    /**
     * Throws ClassCastException when the page's main component is not a LibraryComponent.
     */
    fun libraryComponent(): LibraryComponent = currentPage() as LibraryComponent

    /** The filter the page shows, or null when it shows its whole component. */
    fun filterComponent(): LibraryFilterComponent? = filter

    fun setFilterComponent(component: LibraryFilterComponent?) {
        filter = component
    }

    fun shownComponents(): List<LibraryFilterComponent> = filters

    /** Offers the page's filters, [current] being the one shown. */
    fun showComponents(current: LibraryFilterComponent, all: List<LibraryFilterComponent>) {
        // The list is stored before the callback runs, so a listener that calls shownComponents
        // already sees the new list.
        filters = all
        onComponentsShown?.invoke(current, all)
    }

    /** Drops the views the host lent the page. */
    fun releaseViews() {
        header = null
    }

    /** The page's title: the id of the page it shows, unless a page names itself. */
    override val title: String?
        get() = currentPage().id

    /** True when the page handled the back press itself. */
    open fun onBackPressed(): Boolean = false

    /** The host's header above the page, when the host has one. */
    fun getHeaderView(): View? = header

    fun setHeaderView(view: View?) {
        header = view
    }

    fun getPageName(): String = currentPage().id

    fun getTranslationService(): TranslationService = translator

    fun getConfigSource(): ConfigSource = flavorConstants

    /**
     * Returns null for a component kind that has no page, and sets the navigation entry only on a
     * fragment it made, before any accessor can read it.
     */
    companion object {
        /** The page that shows the main component of [navigation]; null for pages of other kinds. */
        fun forPage(navigation: NavigationComponent): BaseTvApiFragment<*>? = when (navigation.mainComponent) {
            is DiscoveryComponent -> DiscoveryFragment()
            is LibraryComponent -> LibraryFragment()
            is GuideComponent -> GuideFragment()
            else -> null
        }?.also { it.currentNavigationComponent = navigation }
    }
}
