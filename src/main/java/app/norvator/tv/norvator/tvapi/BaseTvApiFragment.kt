package app.norvator.tv.norvator.tvapi

import android.view.View
import app.config.ConfigSource
import app.core.TranslationService
import app.norvator.tv.norvator.model.tvapi.components.FilterComponent
import app.norvator.tv.norvator.model.tvapi.components.LibraryFilterComponent
import app.norvator.tv.norvator.model.tvapi.components.MainComponent
import app.norvator.tv.norvator.model.tvapi.components.NavigationComponent
import app.res.ViewIds

/**
 * A page of the TV API navigation. It shows the navigation entry it was opened for, whose main
 * component is a [T], and, for pages opened from a toolbar filter, that filter.
 */
abstract class BaseTvApiFragment<T : MainComponent> : BasePageFragment() {

    /**
     * The toolbar's two modes: the normal one and the edit mode with its select and delete
     * actions.
     */
    enum class Mode { NORMAL, EDIT }

    var currentFilterComponent: FilterComponent? = null

    fun currentPage(): NavigationComponent = currentNavigationComponent

    /**
     * The current entry's main component. The page type fixes [T], so a page opened for an entry
     * of another type fails here.
     */
    @Suppress("UNCHECKED_CAST")
    fun libraryComponent(): T = currentPage().mainComponent as T

    fun filterComponent(): LibraryFilterComponent? = currentFilterComponent as? LibraryFilterComponent

    fun getPageName(): String = currentPage().id

    fun getTranslationService(): TranslationService = translator

    fun getConfigSource(): ConfigSource = flavorConstants

    /**
     * The toolbar above the page, in the hosting activity; null while the page is not attached.
     */
    fun getHeaderView(): View? = activity?.findViewById(ViewIds.toolbar)

    /**
     * Whether the page consumed the back key; pages that handle it themselves override this.
     */
    open fun onBackPressed(): Boolean = false
}
