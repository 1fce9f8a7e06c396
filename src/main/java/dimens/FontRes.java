/*
 * Two font ids and one boolean id; CAPS_FONT is read with getBoolean, not as a font.
 */
package dimens;

import app.norvator.tv.norvator.R;

/**
 * Font ids of the details buttons, and whether primary buttons are written in capitals.
 */
public final class FontRes {
    public static int BOLD_FONT = R.font.bold_font;
    public static int REGULAR_FONT = R.font.regular_font;
    public static int CAPS_FONT = R.bool.caps_font;
}
