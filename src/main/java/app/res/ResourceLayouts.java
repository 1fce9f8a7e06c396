/*
 * Exposes layout resource ids from R as public static int fields, which the screens read in place
 * of R.layout. Each field takes its value from R once, when the class is initialised. None of the
 * fields is final, so an assignment anywhere changes the id that every later reader receives.
 */
package app.res;

import app.norvator.tv.norvator.R;

/**
 * Layout ids by the names the screens use, each the R.layout of the same name in snake case.
 */
public final class ResourceLayouts {
    /**
     * The upper-case names take their values straight from R, exactly as the other names do.
     */
    public static int DELETE_DIALOG = R.layout.delete_dialog;
    public static int DEVELOPER_DETAILS = R.layout.developer_details;
    public static int EMAIL_POLL_OPTOUT = R.layout.email_poll_optout;
    public static int ENVIRONMENT_DIALOG = R.layout.environment_dialog;
    public static int ENVIRONMENT_ITEM = R.layout.environment_item;
    public static int ID_EDIT_DIALOG = R.layout.id_edit_dialog;
    public static int INPUT_DIALOG = R.layout.input_dialog;
    public static int LOGIN_POPUP = R.layout.login_popup;
    public static int PROMO_DIALOG = R.layout.promo_dialog;
    public static int SWITCHES_DIALOG = R.layout.switches_dialog;
    public static int VARIANT_DIALOG = R.layout.variant_dialog;
    /**
     * From here on the Java names use camel case, but each one still points at the snake-case
     * resource with the same words, for example downloadBottomSheet reads
     * R.layout.download_bottom_sheet.
     */
    public static int adDeviationDialog = R.layout.ad_deviation_dialog;
    public static int carouselItem = R.layout.carousel_item;
    /**
     * Snake-case fields keep exactly the resource name.
     */
    public static int details_header = R.layout.details_header;
    public static int downloadBottomSheet = R.layout.download_bottom_sheet;
    public static int errorLog = R.layout.error_log;
    public static int fragmentDownloadQuality = R.layout.fragment_download_quality;
    public static int fragmentRegionSelector = R.layout.fragment_region_selector;
    public static int fragment_consent = R.layout.fragment_consent;
    public static int fragment_mobile_data = R.layout.fragment_mobile_data;
    public static int fragment_parental_guidance = R.layout.fragment_parental_guidance;
    public static int fragment_parental_pin = R.layout.fragment_parental_pin;
    public static int itemRegion = R.layout.item_region;
    public static int itemSeasonSelector = R.layout.item_season_selector;
    public static int member_icon_item = R.layout.member_icon_item;
    public static int scroll_aware_showcase_row = R.layout.scroll_aware_showcase_row;
    public static int showcase_description_row = R.layout.showcase_description_row;
    public static int slot_machine_guide_channel_item = R.layout.slot_machine_guide_channel_item;
    public static int spinner_item = R.layout.spinner_item;
    public static int top_component_toolbar = R.layout.top_component_toolbar;
    public static int top_right_component = R.layout.top_right_component;
    public static int viewAssetRow = R.layout.view_asset_row;
}
