/*
 * Extensions over Context, Resources and collections; several are aliases forwarding to another
 * function here or to ContextUtils.
 */
package utils

import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.provider.Settings
import android.util.TypedValue
import androidx.core.content.res.ResourcesCompat

/**
 * The colour resource of the theme's accent (brand) colour, or null when the theme gives a plain
 * value instead of a resource.
 */
fun Context.getThemeColorRes(): Int? {
    val value = TypedValue()
    // With resolveRefs true, references are followed, so resourceId names the colour resource when
    // the attribute points at one.
    if (!theme.resolveAttribute(androidx.appcompat.R.attr.colorAccent, value, true)) return null
    return value.resourceId.takeIf { it != 0 }
}

fun Context.colorResOrNull(): Int? = getThemeColorRes()

fun Context.openUrl(url: String) = ContextUtils.openLink(this, url)

/** A float dimension resource, such as a ratio or a screen fraction. */
fun Resources.getFloatDimension(id: Int): Float = ResourcesCompat.getFloat(this, id)

fun getFloatValue(resources: Resources, id: Int): Float = resources.getFloatDimension(id)

/** The name the user gave the device, else its maker and model. */
fun Context.getDeviceName(): String =
    Settings.Global.getString(contentResolver, Settings.Global.DEVICE_NAME)?.takeIf { it.isNotBlank() }
        ?: "${Build.MANUFACTURER} ${Build.MODEL}"

/**
 * Null and empty both give false; only a non-null collection with at least one element gives true.
 */
fun Collection<*>?.isNotNullOrEmpty(): Boolean = !isNullOrEmpty()
