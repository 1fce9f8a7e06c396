/*
 * Classifies the device as a TV, tablet or phone from its UI mode, the leanback feature and the
 * smallest screen width. It also formats dates in the default locale.
 */
package app.toolbar

import android.app.UiModeManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import datetime.FormatStyle
import java.text.DateFormat
import java.util.Date

object DeviceUtils {

    /**
     * In dp; smallestScreenWidthDp does not change with rotation, so a tablet counts as one in
     * both orientations.
     */
    private const val TABLET_MIN_WIDTH_DP = 600

    /**
     * Either signal is enough: a television UI mode or the leanback feature.
     */
    private fun isTv(context: Context): Boolean =
        context.getSystemService(UiModeManager::class.java)?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION ||
            context.packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)

    /** A large touch screen that is not a TV. */
    fun isTablet(context: Context): Boolean =
        !isTv(context) && context.resources.configuration.smallestScreenWidthDp >= TABLET_MIN_WIDTH_DP

    /** A phone: neither a TV nor a tablet. */
    fun isMobile(context: Context): Boolean = !isTv(context) && !isTablet(context)

    /** TVs and tablets show a discover button; phones open an asset by tapping its card. */
    fun canDiscover(context: Context): Boolean = !isMobile(context)

    /**
     * Uses the device's default locale and time zone.
     */
    fun formatDate(timeMillis: Long, style: FormatStyle): String =
        DateFormat.getDateInstance(style.dateFormatStyle).format(Date(timeMillis))
}
