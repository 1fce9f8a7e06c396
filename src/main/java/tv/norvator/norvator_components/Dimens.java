/*
 * Static holders of toolbar and row dimension resource ids; each value is an id to resolve through
 * Resources, not a size.
 */
package tv.norvator.norvator_components;

import app.norvator.tv.norvator.R;

/**
 * Dimension ids of toolbar icons and rows.
 */
public final class Dimens {
    public static int kidsIndicatorPadding = R.dimen.kidsIndicatorPadding;
    public static int rowBottomPadding = R.dimen.rowBottomPadding;
    public static int toolbarIconHeight = R.dimen.toolbarIconHeight;
    public static int toolbarIconPadding = R.dimen.toolbarIconPadding;
}
