/*
 * Builds the installed app's version label from its own package information, read again on each
 * access.
 */
package app.settings.ui

import androidx.core.content.pm.PackageInfoCompat
import app.norvator.tv.norvator.ExApplication

/**
 * The installed build's version name and code, as shown on the developer details screen.
 */
class BuildInfoProvider {

    val buildInfo: String
        get() {
            val app = ExApplication.appComponent().getApplication()
            val info = app.packageManager.getPackageInfo(app.packageName, 0)
            // Version name 1.4 with code 57 gives "1.4 (57)".
            return "${info.versionName} (${PackageInfoCompat.getLongVersionCode(info)})"
        }
}
