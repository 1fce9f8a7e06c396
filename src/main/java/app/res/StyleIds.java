/*
 * Exposes style and theme resource ids from R as public static int fields, each read once at class
 * initialisation and open to reassignment, since none is final.
 */
package app.res;

import app.norvator.tv.norvator.R;

/**
 * Style and theme ids used by the screens.
 */
public final class StyleIds {
    public static int AppBarTitle = R.style.AppBarTitle;
    /**
     * PROMO_DIALOG_LANDSCAPE is the only field whose Java name differs from its style name; it
     * reads R.style.PromoDialogLandscape.
     */
    public static int PROMO_DIALOG_LANDSCAPE = R.style.PromoDialogLandscape;
    public static int credit_text = R.style.credit_text;
    public static int downloadBottomSheetTheme = R.style.downloadBottomSheetTheme;
    public static int member_list_header = R.style.member_list_header;
    public static int seasonButton = R.style.seasonButton;
    public static int toolbar_menu_item = R.style.toolbar_menu_item;
    public static int toolbar_menu_item_center = R.style.toolbar_menu_item_center;
    public static int toolbar_menu_item_start = R.style.toolbar_menu_item_start;
    public static int toolbar_title = R.style.toolbar_title;
    public static int toolbar_title_start = R.style.toolbar_title_start;
}
