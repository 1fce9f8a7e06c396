/*
 * Checks whether an app is installed by asking the package manager for that package's info.
 */
package packages

import android.content.Context
import android.content.pm.PackageManager

object PackageChecker {

    /** Whether the app [packageName] is installed on the device. */
    fun isAppInstalled(context: Context, packageName: String): Boolean = try {
        // The returned info is discarded; only the not-found exception means the app is absent.
        context.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
