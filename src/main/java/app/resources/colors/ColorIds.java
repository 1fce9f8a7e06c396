/*
 * Maps color names to fixed integer IDs, one static field per name, with no behavior beyond
 * holding them. Names appear in rough alphabetical order, and their values strictly ascend in that
 * order, so no two names share an ID and a lookup by value finds at most one name. The fields are
 * static but not final, so callers read the current value at each use rather than a compile-time
 * copy, and any assignment is seen by every later reader.
 */
package app.resources.colors;

public final class ColorIds {

  /**
   * Private, so the class only holds static fields and is never instantiated.
   */
  private ColorIds() {
  }

  /**
   * Values mostly rise by one, with gaps such as 2131099680 to 2131099683 before backButton.
   * Giving any new entry an unused value keeps the one-name-per-value property.
   */
  public static int actionText = 2131099675;

  public static int action_button_background = 2131099676;

  public static int adsIndicator = 2131099677;

  public static int adsProgressBackground = 2131099678;

  public static int ageIconBackgroundColor = 2131099679;

  public static int ageIconTextColor = 2131099680;

  public static int backButton = 2131099683;

  public static int background = 2131099684;

  public static int backgroundAudioSelector = 2131099685;

  /**
   * The End entry, 2131099686, sits one below its Start partner, 2131099687, so the order of
   * values does not follow the Start/End pairing.
   */
  public static int backgroundGradientEnd = 2131099686;

  public static int backgroundGradientStart = 2131099687;

  public static int backgroundGradientStartLight = 2131099688;

  public static int banner_buttons_background = 2131099693;

  public static int black = 2131099694;

  public static int bodyTextColor = 2131099695;

  public static int bottomBarColor = 2131099696;

  public static int buttonBackgroundBrandColor = 2131099710;

  public static int buttonColor = 2131099711;

  public static int buttonDarkText = 2131099712;

  public static int buttonLogoutTextBrandColor = 2131099713;

  public static int buttonProgressBackground = 2131099714;

  public static int buttonTextBrandColor = 2131099715;

  public static int cardBackgroundColor = 2131099720;

  public static int carousel_radial_start_color = 2131099725;

  public static int channel_tvguide_background = 2131099747;

  public static int channelsBackgroundOverlay = 2131099748;

  public static int checkbxUnchecked = 2131099749;

  public static int colorAccent = 2131099750;

  public static int colorControlActivated = 2131099751;

  public static int colorControlDeactivated = 2131099752;

  public static int colorControlNormal = 2131099753;

  public static int colorControlNormalBright = 2131099754;

  public static int colorError = 2131099755;

  public static int colorPrimary = 2131099756;

  public static int contentOverlayColor = 2131099768;

  public static int contrastBackground = 2131099769;

  public static int current_program_background = 2131099770;

  public static int detailsStatusBar = 2131099810;

  public static int details_small_label = 2131099811;

  public static int disabledBrandOrGray = 2131099816;

  public static int disabledSolidButtonColor = 2131099817;

  public static int discoveryDescriptionColor = 2131099818;

  public static int divider = 2131099819;

  public static int downloadPausedButton = 2131099820;

  public static int expertMode_button_inactive = 2131099830;

  public static int fallbackBgColor = 2131099832;

  public static int fallbackIconColor = 2131099833;

  public static int foregroundColor = 2131099834;

  public static int freeRegistrationTransparent = 2131099837;

  public static int grayDescription = 2131099839;

  public static int graySolidButtonColor = 2131099840;

  public static int green = 2131099841;

  public static int grey = 2131099842;

  public static int iconColor = 2131099846;

  public static int iconGrayActive = 2131099847;

  public static int list_chevron_color = 2131099848;

  public static int live_label_indicator = 2131099849;

  /**
   * These four login entries take the consecutive run 2131099851 to 2131099854.
   */
  public static int loginButtonActive = 2131099851;

  public static int loginButtonInActive = 2131099852;

  public static int loginButtonTextActive = 2131099853;

  public static int loginButtonTextInActive = 2131099854;

  /**
   * Marks the largest gap in the list: the value jumps from 2131099854 to 2131100298, then to
   * 2131100463 and 2131100536 for the next two entries.
   */
  public static int mainDescription = 2131100298;

  public static int memberEditAddColor = 2131100463;

  public static int normalTabColor = 2131100536;

  public static int opacityRedOrBrand = 2131100540;

  public static int overlayGradientEndColor = 2131100541;

  public static int overlayGradientStartColor = 2131100542;

  /**
   * playerBackgroundColor through playerTextIconsColor fill 2131100545 to 2131100553 with no gaps;
   * player_inactive then skips 2131100554.
   */
  public static int playerBackgroundColor = 2131100545;

  public static int playerBackgroundOverlay = 2131100546;

  public static int playerControlsBackground = 2131100547;

  public static int playerGradientColor = 2131100548;

  public static int playerSubtitle = 2131100549;

  public static int playerSubtitleColor = 2131100550;

  public static int playerSubtitleText = 2131100551;

  public static int playerTabColor = 2131100552;

  public static int playerTextIconsColor = 2131100553;

  public static int player_inactive = 2131100555;

  public static int player_live_indicator = 2131100556;

  public static int posterTransparent = 2131100557;

  public static int primaryOrBrand = 2131100559;

  public static int progressAds = 2131100568;

  public static int progressButtonBrandColor = 2131100569;

  /**
   * The four progressbar entries run without gaps from 2131100570 to 2131100573, right after
   * progressAds and progressButtonBrandColor at 2131100568 and 2131100569.
   */
  public static int progressbarGrayColor = 2131100570;

  public static int progressbarGrayColorOrFullBrand = 2131100571;

  public static int progressbarMainColor = 2131100572;

  public static int progressbarSecondaryBackground = 2131100573;

  public static int ranking_gradient_end = 2131100574;

  public static int ranking_gradient_start = 2131100575;

  public static int red = 2131100576;

  public static int rippleColor = 2131100578;

  public static int rippleColorLight = 2131100579;

  public static int scrollToolbar = 2131100582;

  public static int secondaryBackground = 2131100585;

  public static int secondaryTabColor = 2131100586;

  public static int secondaryText = 2131100587;

  public static int selectorBackground = 2131100593;

  public static int selectorCheckable = 2131100594;

  public static int settingsChevronColor = 2131100595;

  public static int settingsItemViewBackgroundColorOrBrand = 2131100596;

  public static int showcaseOverlay = 2131100597;

  public static int snackbarColor = 2131100602;

  public static int solidButtonRipple = 2131100603;

  public static int solidButtonTextColor = 2131100604;

  public static int storageIconColor = 2131100607;

  public static int storageProgressBarColor = 2131100608;

  public static int subtitleColorOrBrand = 2131100610;

  public static int subtitleText = 2131100611;

  public static int textBoxStrokeColor = 2131100618;

  public static int textDisabled = 2131100619;

  public static int timeLabel_background = 2131100620;

  public static int timeline_background_light = 2131100621;

  public static int titleBlack = 2131100622;

  /**
   * titleBlack, titleColor and titleColorOrBrand take the consecutive values 2131100622 to
   * 2131100624, just as white, whiteOrBlack and whiteOrBrand take 2131100635 to 2131100637.
   */
  public static int titleColor = 2131100623;

  public static int titleColorOrBrand = 2131100624;

  public static int track_selection_active = 2131100627;

  public static int transparent = 2131100629;

  public static int transparentWhite = 2131100630;

  public static int tvGuidePosterTransparent = 2131100631;

  public static int underlayOrBorderColor = 2131100632;

  public static int white = 2131100635;

  public static int whiteOrBlack = 2131100636;

  /**
   * The last and highest value in the class, 2131100637; an entry added after it with a larger
   * value keeps the ascending order intact.
   */
  public static int whiteOrBrand = 2131100637;
}
