/*
 * Exposes three drawable resource ids from R as mutable static int fields, each read when the
 * class is initialised.
 */
package app.res;

import app.norvator.tv.norvator.R;

/**
 * Drawable ids used by the screens.
 */
public final class Drawables {
    public static int avatarBackground = R.drawable.avatar_background;
    public static int secondary_button_background = R.drawable.secondary_button_background;
    public static int toolbar_background = R.drawable.toolbar_background;
}
