/*
 * Runs a coroutine in the activity's scope that loads translations, asks the permission manager
 * whether to go on, and finishes the splash either way.
 */
package app.norvator.tv.norvator.login.splash

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import app.base.BaseActivity
import app.core.PermissionManager
import app.di.members.HostScreen
import app.di.members.TranslationsManager
import kotlinx.coroutines.launch
import utils.ContextUtils

/**
 * The launcher: loads the texts of the app's language, then opens the main screen when the user is
 * logged in, otherwise the login screen.
 */
class SplashActivity : BaseActivity() {

    lateinit var permissionManager: PermissionManager
    lateinit var translationsManager: TranslationsManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleScope.launch {
            // Translations load before the check, so any screen opened afterwards already has its
            // texts.
            translationsManager.loadTranslations()
            // The main screen opens only when redirectToLogin returns true; on false, nothing is
            // started here.
            if (permissionManager.redirectToLogin(ContextUtils.toScreen(this@SplashActivity))) {
                startActivity(Intent(this@SplashActivity, HostScreen::class.java))
            }
            // Finishing in both cases takes the splash off the back stack.
            finish()
        }
    }
}
