/*
 * Copies two drawable ids from the generated R class into static fields when the class loads.
 */
package res;

import app.norvator.tv.norvator.R;

/**
 * The top bar logo for a kids profile and for any other profile.
 */
public final class ToggleDrawables {
    public static int components_icon_default = R.drawable.components_icon_default;
    public static int components_icon_kids = R.drawable.components_icon_kids;
}
