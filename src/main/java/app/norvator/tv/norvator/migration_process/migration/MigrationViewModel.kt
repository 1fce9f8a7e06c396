/*
 * Sends the user toward the target app: it launches the app when the caller says it is installed,
 * otherwise it opens the app's store URL with a VIEW intent. Any exception from building or
 * starting an intent is printed and swallowed, so callers get no failure signal.
 */
package app.norvator.tv.norvator.migration_process.migration

import app.settings.store.UserPreferences

import app.config.ConfigSource

import app.core.TranslationService

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.lifecycle.ViewModel

import app.norvator.tv.norvator.model.common.SpecificOwners

class MigrationViewModel(
    val sharedPrefs: UserPreferences,
    val translator: TranslationService,
    private val flavorConstants: ConfigSource
) : ViewModel() {

    private fun launchOneApp(context: Context) {
        try {
            // Without a launch intent, the TV launcher's entry is used, else a bare browsable intent.
            // The action is set to VIEW in all cases.
            val inviteInNewAppIntent: Intent = context.packageManager.getLaunchIntentForPackage(SpecificOwners.CANAL_PLUS_ONEAPP.packageName)
                ?: context.packageManager.getLeanbackLaunchIntentForPackage(SpecificOwners.CANAL_PLUS_ONEAPP.packageName)
                ?: Intent().apply { addCategory(Intent.CATEGORY_BROWSABLE) }
            inviteInNewAppIntent.action = Intent.ACTION_VIEW
            // If no activity can handle the intent, for example the bare browsable fallback,
            // startActivity throws and the catch below absorbs it.
            context.startActivity(inviteInNewAppIntent)
        } catch (ex: Exception) { ex.printStackTrace() }
    }

    private fun openStorePage(context: Context) {
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(SpecificOwners.CANAL_PLUS_ONEAPP.storeUrl)))
        } catch (ex: Exception) { ex.printStackTrace() }
    }

    fun openOneAppOrStore(
        context: Context,
        isAppInstalled: Boolean
    ) {
        // Installation is not rechecked here. The caller's flag alone picks launch or store.
        if (isAppInstalled) launchOneApp(context) else openStorePage(context)
    }
}
