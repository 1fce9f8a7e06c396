package app.di.members

import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.lifecycleScope
import app.base.BaseActivity
import app.base.BaseFragment
import app.core.PermissionManager
import app.dialogs.DialogHost
import app.network.WebRequest
import app.toolbar.ToolbarIconBinder
import cast.CastDialog
import kotlinx.coroutines.launch
import utils.ContextUtils

/**
 * The main screen. Feature screens are fragments shown in its content view; it leaves when the
 * session ends.
 */
class HostScreen : BaseActivity(), DialogHost {

    lateinit var castDialog: CastDialog
    lateinit var componentIcon: ToolbarIconBinder
    lateinit var sessionHandler: SessionHandler
    lateinit var webRequest: WebRequest
    lateinit var permissionManager: PermissionManager

    private val backCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() = onBack()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onBackPressedDispatcher.addCallback(this, backCallback)
        lifecycleScope.launch {
            sessionHandler.sessionState.collect { onSessionState(it) }
        }
    }

    private fun onSessionState(status: SessionState.Status) {
        when (status) {
            SessionState.Status.ACTIVE -> Unit
            SessionState.Status.LOGGED_OUT -> {
                permissionManager.redirectToLogin(ContextUtils.toScreen(this))
                finish()
            }
            SessionState.Status.CLOSED -> finishAffinity()
        }
    }

    /**
     * The shown screen may handle the key or refuse it; otherwise the exit is tracked and the
     * screen (or, with none left, this activity) is closed.
     */
    private fun onBack() {
        val screen = supportFragmentManager.findFragmentById(android.R.id.content)
        val handler = screen as? BackPressHandler
        if (handler?.handleBackPressed() == true || handler?.canNavigateBack() == false) return
        if (handler?.isTrackingEnabled != false) {
            if (screen is BaseFragment) screen.onBackEvent() else trackScreenExit()
        }
        if (supportFragmentManager.backStackEntryCount > 0) supportFragmentManager.popBackStack() else finish()
    }
}
