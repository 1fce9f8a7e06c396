/*
 * Copies twelve item-slot view ids from the generated R class into mutable static fields during
 * class initialization, so other code can read them as plain ints.
 */
package app.inject;

import app.norvator.tv.norvator.R;

public final class ViewResIds {
    public static int resIdSlot1;
    public static int resIdSlot10;
    public static int resIdSlot11;
    public static int resIdSlot12;
    public static int resIdSlot2;
    public static int resIdSlot3;
    public static int resIdSlot4;
    public static int resIdSlot5;
    public static int resIdSlot6;
    public static int resIdSlot7;
    public static int resIdSlot8;
    public static int resIdSlot9;

    static {
        // The fields are declared in string order (1, 10, 11, 12, 2 and so on), but each one is
        // paired with the R id of the same number, so resIdSlot10 holds R.id.itemSlot10.
        resIdSlot1 = R.id.itemSlot1;
        resIdSlot10 = R.id.itemSlot10;
        resIdSlot11 = R.id.itemSlot11;
        resIdSlot12 = R.id.itemSlot12;
        resIdSlot2 = R.id.itemSlot2;
        resIdSlot3 = R.id.itemSlot3;
        resIdSlot4 = R.id.itemSlot4;
        resIdSlot5 = R.id.itemSlot5;
        resIdSlot6 = R.id.itemSlot6;
        resIdSlot7 = R.id.itemSlot7;
        resIdSlot8 = R.id.itemSlot8;
        resIdSlot9 = R.id.itemSlot9;
    }
}
