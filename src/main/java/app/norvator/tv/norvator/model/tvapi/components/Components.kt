/*
 * Navigation data that decides which pages the app offers and how they are reached. A
 * NavigationComponent places an entry in the toolbar and points to a MainComponent, whose
 * ComponentType tells which page opens; DiscoveryComponent, LibraryComponent and GuideComponent
 * fix that type. Entries nest through topComponents, which are shown over their page.
 * idAndLocation tells apart one id placed in several locations, e.g. "home_TOP" and "home_BOTTOM".
 * FilterComponent and LibraryFilterComponent describe a page's toolbar filters; the latter also
 * carries the query, parameters and image type that a CollectionRow carries.
 */
package app.norvator.tv.norvator.model.tvapi.components

import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.ComponentLocation
import app.norvator.tv.norvator.model.tvapi.ComponentType
import app.norvator.tv.norvator.model.tvapi.QueryParams
import com.google.gson.annotations.SerializedName

/**
 * The page a navigation entry opens.
 */
open class MainComponent(
    val id: String,
    val type: ComponentType
)

/**
 * A discovery page, optionally with the name of a finer-grained discovery page to load.
 */
class DiscoveryComponent(id: String, val discoveryName: String?) : MainComponent(id, ComponentType.DISCOVERY)

/**
 * A library page, identified only by its id.
 */
class LibraryComponent(id: String) : MainComponent(id, ComponentType.LIBRARY)

/**
 * A TV guide page, identified only by its id.
 */
class GuideComponent(id: String) : MainComponent(id, ComponentType.GUIDE)

/**
 * An entry of the app's navigation: its translation label with a fallback title, where it sits
 * in the toolbar, its icon glyph, the page it opens, and the entries shown on top of that page.
 */
class NavigationComponent(
    val id: String,
    val label: String?,
    private val fallbackTitle: String?,
    val location: ComponentLocation,
    val icon: String?,
    val mainComponent: MainComponent,
    topComponents: List<NavigationComponent> = emptyList()
) {
    /**
     * Read under its JSON name; a profile that lists no entries on top of the page leaves it null.
     */
    @SerializedName("topComponents")
    private val onTop: List<NavigationComponent>? = topComponents

    /**
     * The entries shown on top of this page; none when the profile lists none.
     */
    val topComponents: List<NavigationComponent>
        get() = onTop.orEmpty()

    /**
     * The title shown when the label has no translation: the fallback title, else the id.
     */
    val title: String
        get() = fallbackTitle ?: id

    /**
     * Identifies the entry together with its place, as one id can sit in several places.
     */
    val idAndLocation: String
        get() = "${id}_${location.name}"
}

/**
 * A filter a page offers in its toolbar.
 */
open class FilterComponent(
    val label: String?,
    val title: String?
)

/**
 * A library filter: a section of the library with the query that lists it and its image type.
 */
class LibraryFilterComponent(
    title: String?,
    label: String?,
    val query: String?,
    val queryParams: QueryParams?,
    val imageType: AdapterImageType?
) : FilterComponent(label, title)
