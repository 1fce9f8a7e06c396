/*
 * Enumerations that decide how rows and tiles are drawn and what a tile click does; Style also
 * maps adapter view types back to a spacing style.
 */
package app.norvator.tv.norvator.model.tvapi

/**
 * Shape of the images of a row.
 */
enum class AdapterImageType {
    LANDSCAPE,
    PORTRAIT,
    PORTRAIT_TITLE
}

/**
 * How an asset list is laid out.
 */
enum class AdapterType {
    ROW,
    GRID
}

/**
 * How a discovery row is drawn.
 */
enum class RenderType {
    Regular,
    Banner,
    Spotlight,
    HighLight,
    FullPoster,
    Text,
    ProgramsHighlight,
    OfferHighlight,
    ImageWall,
    Carousel
}

/**
 * What a discovery row lists.
 */
enum class DiscoveryRowType {
    ASSETS,
    COLLECTIONS,
    TEXT
}

/**
 * What a click on an asset of a row does.
 */
enum class ClickAction {
    DETAILS,
    PLAY,
    AUTO_PLAY
}

/**
 * A null action counts as not auto-play.
 */
fun ClickAction?.isAutoPlay(): Boolean = this == ClickAction.AUTO_PLAY

/**
 * Spacing style of a discovery row; [viewType] is the row's view type before the title-row
 * offset is added.
 */
enum class Style(val viewType: Int) {
    REGULAR(0),
    SMALL_SPACE(1),
    NO_TITLE(2),
    LARGE(3),
    COMPACT(4);

    companion object {
        /**
         * There are five styles, so a view type modulo 5 gives the style back: 6 % 5 = 1 is small
         * space, while 3 is not.
         */
        private const val STYLE_COUNT = 5

        /**
         * True for the small-space style, also when the view type carries the title-row offset.
         */
        fun isSmallSpaceStyle(viewType: Int): Boolean = viewType % STYLE_COUNT == SMALL_SPACE.viewType
    }
}
