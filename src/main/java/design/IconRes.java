/*
 * Exposes one drawable resource id as a static int field.
 */
package design;

import app.norvator.tv.norvator.R;

/**
 * Vector icon ids.
 */
public final class IconRes {
    public static int ic_dropdown_arrow = R.drawable.ic_dropdown_arrow;
}
