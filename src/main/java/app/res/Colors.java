/*
 * Exposes two colour resource ids from R as mutable static int fields.
 */
package app.res;

import app.norvator.tv.norvator.R;

/**
 * Colour ids of the primary details button.
 */
public final class Colors {
    public static int primary_button_background = R.color.primary_button_background;
    public static int primary_button_text = R.color.primary_button_text;
}
