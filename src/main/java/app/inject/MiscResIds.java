/*
 * Two mutable static int slots, set once by the static initializer when the class loads.
 */
package app.inject;

public final class MiscResIds {
    public static int resIdSlotA;
    public static int resIdSlotB;

    // Layout resource ids.
    static {
        resIdSlotA = 2131558785;
        resIdSlotB = 2131558787;
    }
}
