/*
 * For example, a 1200 px short side at density 2.0 gives 600 dp, so it counts as a tablet.
 */
package app.dialogs

import android.util.DisplayMetrics

object ScreenUtils {
    /**
     * A tablet's shorter side is at least 600 dp.
     */
    fun isTablet(metrics: DisplayMetrics): Boolean =
        minOf(metrics.widthPixels, metrics.heightPixels) / metrics.density >= 600f
}
