/*
 * Stateless helpers on a Context or Activity. findActivity finds the activity behind a context,
 * and that activity decides both the tracked screen name and whether a link needs a new task. The
 * margin getters all return startMargin, so the content_margin_start resource sets all four.
 */
package utils

import amplitude.AmplitudeParams
import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.util.Log
import android.util.TypedValue
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import app.norvator.tv.norvator.R
import app.norvator.tv.norvator.model.tvapi.ShortShort
import contexts.findActivity
import extensions.openShort

object ContextUtils {

    private const val TAG = "ContextUtils"

    /** The permission key that the parental PIN screens need from the permission manager. */
    private const val PARENTAL_CONTROL_PERMISSION = "parental_control"

    /** The name a screen is tracked under: its activity class. */
    fun toScreen(activity: Activity): String = activity.javaClass.simpleName

    /** The tracked name of the screen this context shows, or null outside an activity. */
    fun contextInfo(context: Context): String? = context.findActivity()?.let(::toScreen)

    /** The device has a camera and the app may use it. */
    fun canUseCamera(activity: Activity): Boolean =
        activity.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY) &&
            ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED

    /**
     * The context is never read; every caller gets the same parental control key.
     */
    @Suppress("UNUSED_PARAMETER")
    fun getRequiredPermission(context: Context): String = PARENTAL_CONTROL_PERMISSION

    /** Opens a web address in the browser; nothing happens when no app can show it. */
    fun openLink(context: Context, url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // A context with no activity behind it, such as the application, may only start an
        // activity in a new task.
        if (context.findActivity() == null) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // Only a missing handler is caught and logged; any other exception from startActivity
            // reaches the caller.
            Log.w(TAG, "No app opens $url", e)
        }
    }

    /** Shows a spinner that blocks the screen until the caller dismisses the returned dialog. */
    fun createProgressDialog(context: Context): Dialog = Dialog(context).apply {
        // The spinner is the whole content, and the transparent window background leaves only the
        // spinner drawn over the screen.
        setContentView(ProgressBar(context))
        // Back presses and outside touches cannot close it, so dismissing the returned dialog is
        // the only way to remove the spinner.
        setCancelable(false)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        show()
    }

    /** Opens a short in the shorts player, for the row query it was listed under. */
    fun openShort(context: Context, query: String?, short: ShortShort, amplitudeParams: AmplitudeParams?) {
        // A null query skips the launch, so no short opens without the row it was listed under.
        query?.let { context.openShort(it, short, amplitudeParams) }
    }

    fun getColor(context: Context, colorRes: Int): Int = ContextCompat.getColor(context, colorRes)

    /** Start margin of screen content, inside the TV safe zone. */
    fun startMargin(context: Context): Int = context.resources.getDimensionPixelSize(R.dimen.content_margin_start)

    fun getStartMargin(context: Context): Int = startMargin(context)

    fun getContentMarginStart(context: Context): Int = startMargin(context)

    /** Horizontal content inset of the top bar. */
    fun contentInset(context: Context): Int = startMargin(context)

    /** Space above a discovery row that follows another row. */
    fun getTopSpacing(context: Context): Int = context.resources.getDimensionPixelSize(R.dimen.top_spacing)

    /** A dimension theme attribute in pixels, or null when the theme does not define it. */
    fun resolveAttrPixels(context: Context, attr: Int): Int? {
        val value = TypedValue()
        // Also null for an attribute that resolves to something other than a dimension, such as a
        // colour.
        if (!context.theme.resolveAttribute(attr, value, true) || value.type != TypedValue.TYPE_DIMENSION) return null
        // The scaled value is rounded, and a positive size never rounds to zero: 0.3dp at density
        // 1 gives 1 px, not 0.
        return TypedValue.complexToDimensionPixelSize(value.data, context.resources.displayMetrics)
    }
}
