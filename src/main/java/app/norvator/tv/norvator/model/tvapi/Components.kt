/*
 * Enumerations for the navigation data: toolbar positions, kinds of page, and the single pages
 * opened by name. SETTINGS and SEARCH appear in both page enums.
 */
package app.norvator.tv.norvator.model.tvapi

/**
 * Where a navigation component sits in the toolbar.
 */
enum class ComponentLocation {
    TOP,
    TOP_RIGHT,
    MIDDLE,
    BOTTOM
}

/**
 * What a page (main component) is.
 */
enum class ComponentType {
    DISCOVERY,
    LIBRARY,
    GUIDE,
    SEARCH,
    SETTINGS,
    CAST,
    WEB
}

/**
 * Pages that exist once in the app and are opened by name.
 */
enum class SingleComponentType {
    PARENTAL_GUIDANCE,
    SETTINGS,
    SEARCH
}
