/*
 * Holds the divider size's dimension resource id in a static field.
 */
package tv.norvator.norvator_components;

import app.norvator.tv.norvator.R;

/**
 * Dimension ids of list dividers.
 */
public final class NorvatorComponents {
    public static int DIVIDER_SIZE = R.dimen.divider_size;
}
