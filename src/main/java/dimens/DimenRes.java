/*
 * Copies eleven ids from R.dimen into static int fields, assigned when the class loads. They are
 * resource ids, so a size is obtained only by resolving them through Resources.
 */
package dimens;

import app.norvator.tv.norvator.R;

/**
 * Dimension ids; safeZoneStart and safeZoneEnd are float fractions of the screen.
 */
public final class DimenRes {
    public static int avatarSize = R.dimen.avatarSize;
    public static int line_thick = R.dimen.line_thick;
    public static int main_poster = R.dimen.main_poster;
    public static int player_width_perc = R.dimen.player_width_perc;
    public static int rating_image_size = R.dimen.rating_image_size;
    /**
     * Holds the id of a float fraction, like safeZoneStart, not a pixel size.
     */
    public static int safeZoneEnd = R.dimen.safeZoneEnd;
    public static int safeZoneStart = R.dimen.safeZoneStart;
    public static int toolbar_padding_bottom = R.dimen.toolbar_padding_bottom;
    public static int toolbar_padding_top = R.dimen.toolbar_padding_top;
    public static int toolbar_text_max_size = R.dimen.toolbar_text_max_size;
    public static int toolbar_text_min_size = R.dimen.toolbar_text_min_size;
}
