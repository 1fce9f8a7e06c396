package app.norvator.tv.norvator.login.splash

import android.content.Intent
import android.os.Bundle
import app.base.BaseActivity
import app.core.PermissionManager
import app.di.members.HostScreen
import utils.ContextUtils

/**
 * The launcher: opens the main screen when the user is logged in, otherwise the login screen.
 */
class SplashActivity : BaseActivity() {

    lateinit var permissionManager: PermissionManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (permissionManager.redirectToLogin(ContextUtils.toScreen(this))) {
            startActivity(Intent(this, HostScreen::class.java))
        }
        finish()
    }
}
