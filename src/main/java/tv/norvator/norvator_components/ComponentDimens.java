/*
 * Exposes dimension resource ids of the shared components as static fields for Java and Kotlin
 * callers.
 */
package tv.norvator.norvator_components;

import app.norvator.tv.norvator.R;

/**
 * Dimension ids of the shared components.
 */
public final class ComponentDimens {
    /**
     * Each field holds a resource id, not a size in pixels; resolve it through Resources before
     * using it as a dimension.
     */
    public static int PADDING = R.dimen.component_padding;
    public static int components_icon_height = R.dimen.components_icon_height;
    public static int components_icon_margin_start = R.dimen.components_icon_margin_start;
    public static int member_header_margin = R.dimen.member_header_margin;
    public static int toolbar_action_padding = R.dimen.toolbar_action_padding;
    public static int toolbar_guide_padding_bottom = R.dimen.toolbar_guide_padding_bottom;
    public static int top_right_icon_height = R.dimen.top_right_icon_height;
}
