package util

import android.content.Context
import contexts.findActivity

/**
 * True when this context belongs to an activity that is finishing or destroyed, so no image load
 * or dialog may start for it.
 */
fun Context.isRequestDestroyed(): Boolean = findActivity()?.let { it.isFinishing || it.isDestroyed } == true
