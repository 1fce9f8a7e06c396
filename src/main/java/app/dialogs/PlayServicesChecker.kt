/*
 * Decides whether Google Play services can be used. Only FCM or Chromecast configurations query
 * the availability API. The result is cached per instance, so the check and any error dialog are
 * not repeated after the first call returns.
 */
package app.dialogs

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import app.config.ConfigSource
import app.config.isChromecast
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

class PlayServicesChecker(
        private val flavorConstants: ConfigSource,
        private val activity: Activity? = null)
{

    private val PLAY_SERVICES_RESOLUTION_REQUEST = 9000
    private var googlePlayServicesEnabled: Boolean? = null


    private fun checkPlayServices(context: Context): Boolean
    {
        val googleApiAvailability = GoogleApiAvailability.getInstance()
        val status = googleApiAvailability.isGooglePlayServicesAvailable(context)
        if (status != ConnectionResult.SUCCESS)
        {
            // For a resolvable problem other than SERVICE_INVALID, the platform error dialog is
            // shown on the given activity, and cancelling it finishes that activity. In every
            // failing case the method returns false.
            if (googleApiAvailability.isUserResolvableError(status) && status != ConnectionResult.SERVICE_INVALID)
            {
                activity?.let {
                    googleApiAvailability.showErrorDialogFragment(
                            it, status, PLAY_SERVICES_RESOLUTION_REQUEST,
                            DialogInterface.OnCancelListener { activity?.finish() })
                }
            }
            return false
        }
        return true
    }

    fun isPlayServicesEnabled(context: Context): Boolean
    {
        // Configurations using neither FCM nor Chromecast cache true without calling the
        // availability API.
        return googlePlayServicesEnabled ?: run {
            if (flavorConstants.isFcm() || flavorConstants.isChromecast())
            {
                checkPlayServices(context)
            } else
            {
                true
            }.also {
                googlePlayServicesEnabled = it
            }
        }
    }


}
