/*
 * Provides small view and resource shortcuts, plus the progress update used for asset rows, which
 * scales watched time onto a fixed range of 0 to 1000.
 */
package app.download.osd.views

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.core.content.res.ResourcesCompat
import app.download.osd.asset.durationMs
import app.norvator.tv.norvator.model.tvapi.PastAsset
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.getNow
import app.norvator.tv.norvator.model.tvapi.response.ShortStopMarker
import views.ViewUtils

/**
 * Inflates [layout] for this view group, into it with [attach].
 */
fun ViewGroup.inflateLayout(layout: Int, attach: Boolean): View = ViewUtils.resolveTemplate(this, layout, attach)

fun Context.getBoolRes(res: Int): Boolean = resources.getBoolean(res)

fun Context.getTypeface(res: Int): Typeface? = ResourcesCompat.getFont(this, res)

/**
 * Shows how far the asset is watched: for a live broadcast how much of it has aired, else the
 * stop marker's position in the asset. Returns whether there is any progress to show.
 */
fun ProgressBar.updateProgressBar(marker: ShortStopMarker?, asset: ShortAsset, isLive: Boolean): Boolean {
    // For live, the duration is the asset's own length. Otherwise the marker's nonZeroDuration
    // wins, and the asset length is the fallback when it is null. Null everywhere gives 0.
    val duration = (if (isLive) asset.durationMs else marker?.nonZeroDuration ?: asset.durationMs) ?: 0L
    // For live, only a PastAsset has a start time, so any other live asset gets position 0 and
    // shows no progress.
    val position = if (isLive) (asset as? PastAsset)?.let { getNow() - it.startTime } ?: 0L else marker?.position ?: 0L
    // Progress is reset to 0 before returning false, so the bar keeps no earlier value.
    if (duration <= 0L || position <= 0L) {
        progress = 0
        return false
    }
    max = PROGRESS_MAX
    // Caps the position at the duration and scales to thousandths in Long arithmetic. For example,
    // 1,800,000 ms of 5,400,000 ms gives 333, and any position past the end gives 1000.
    progress = (position.coerceAtMost(duration) * PROGRESS_MAX / duration).toInt()
    return true
}

/**
 * A range of 1000 steps means progress is counted in tenths of a percent.
 */
private const val PROGRESS_MAX = 1000
