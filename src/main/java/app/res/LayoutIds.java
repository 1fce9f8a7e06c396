/*
 * Exposes six integer layout identifiers as public static fields.
 */
package app.res;

public final class LayoutIds {
    /**
     * Not final, so other code may reassign these at runtime.
     */
    public static int layout_7f0b0012 = 2131427346;
    public static int layout_7f0b0015 = 2131427349;
    public static int layout_7f0b0016 = 2131427350;
    public static int layout_7f0b003b = 2131427387;
    public static int layout_7f0b003e = 2131427390;
    public static int layout_7f0b005c = 2131427420;
}
