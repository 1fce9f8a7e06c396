package app.di.members

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.base.BaseActivity
import app.base.BaseFragment
import app.consent.ConsentFragment
import app.consent.ConsentViewModel
import app.core.DeviceProfile
import app.core.PermissionManager
import app.dialogs.ConsentChoice
import app.dialogs.DialogHost
import app.dialogs.DialogManager
import app.dialogs.ViewModelFactory
import app.network.WebRequest
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.R
import app.norvator.tv.norvator.model.tvapi.ComponentLocation
import app.norvator.tv.norvator.model.tvapi.ComponentType
import app.norvator.tv.norvator.model.tvapi.ErrorResult
import app.norvator.tv.norvator.model.tvapi.NorvatorErrorResult
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.norvator.tv.norvator.model.tvapi.components.NavigationComponent
import app.norvator.tv.norvator.tvapi.BaseTvApiFragment
import app.norvator.tv.norvator.tvapi.TopComponentToolbar
import app.settings.ui.TvApiSettingsFragment
import app.toolbar.ToolbarIconBinder
import cast.CastDialog
import java.lang.ref.WeakReference
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import navigation.ConsentNavigator
import utils.ContextUtils

/**
 * The main screen: the toolbar shows the pages of the device profile, and the chosen page is shown
 * below it. Feature screens are fragments shown in its content view; it leaves when the session
 * ends.
 */
class HostScreen : BaseActivity(), DialogHost, ConsentNavigator {

    lateinit var castDialog: CastDialog
    lateinit var componentIcon: ToolbarIconBinder
    lateinit var sessionHandler: SessionHandler
    lateinit var webRequest: WebRequest
    lateinit var permissionManager: PermissionManager

    private val model: MainScreenModel by lazy { ViewModelProvider(this, ViewModelFactory)[MainScreenModel::class.java] }
    private lateinit var toolbar: TopComponentToolbar

    /**
     * Held here, as the toolbar holds its click callback weakly.
     */
    private val onComponentClick: (NavigationComponent, View) -> Unit = { component, _ -> open(component) }

    private val backCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() = onBack()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_host)
        toolbar = findViewById(R.id.topComponentToolbar)
        onBackPressedDispatcher.addCallback(this, backCallback)
        lifecycleScope.launch {
            sessionHandler.sessionState.collect { onSessionState(it) }
        }
        lifecycleScope.launch {
            model.deviceProfile.filterNotNull().collect { onDeviceProfile(it) }
        }
        if (savedInstanceState == null) model.loadDeviceProfile()
    }

    private fun onDeviceProfile(result: Result<DeviceProfile>) {
        when (result) {
            is SuccessResult -> showPages(model.topComponents(result.data))
            is NorvatorErrorResult -> DialogManager.showRetryDialog(this, model.errorMessage(result.error)) { model.loadDeviceProfile() }
            is ErrorResult -> DialogManager.showNetworkErrorDialog(this) { model.loadDeviceProfile() }
        }
    }

    /**
     * Shows the components in the toolbar and, unless a page is shown already, opens the first page.
     */
    private fun showPages(components: List<NavigationComponent>) {
        val first = components.firstOrNull { it.location == ComponentLocation.TOP } ?: components.firstOrNull() ?: return
        toolbar.setTopComponents(first, components, WeakReference(onComponentClick), false)
        if (supportFragmentManager.findFragmentById(R.id.host_content) == null) open(first)
    }

    /**
     * Shows the component's page in place of the pages shown: a discovery, library or guide page,
     * or the settings.
     */
    private fun open(component: NavigationComponent) {
        val page: BaseFragment = BaseTvApiFragment.forPage(component)
            ?: TvApiSettingsFragment().takeIf { component.mainComponent.type == ComponentType.SETTINGS }
            ?: run {
                Log.w(TAG, "The app has no page of type ${component.mainComponent.type}.")
                return
            }
        page.currentNavigationComponent = component
        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        supportFragmentManager.beginTransaction().replace(R.id.host_content, page).commit()
    }

    /**
     * A new login after the session ended keeps the screen.
     */
    private fun onSessionState(status: SessionState.Status) {
        when (status) {
            SessionState.Status.ACTIVE -> Unit
            SessionState.Status.LOGGED_OUT -> {
                if (!permissionManager.redirectToLogin(ContextUtils.toScreen(this))) finish()
            }
            SessionState.Status.CLOSED -> finishAffinity()
        }
    }

    /**
     * The shown screen may handle the key or refuse it; otherwise the exit is tracked and the
     * screen (or, with none left, this activity) is closed.
     */
    private fun onBack() {
        val screen = supportFragmentManager.findFragmentById(R.id.host_content)
        val handler = screen as? BackPressHandler
        if (handler?.handleBackPressed() == true || handler?.canNavigateBack() == false) return
        if (handler?.isTrackingEnabled != false) {
            if (screen is BaseFragment) screen.onBackEvent() else trackScreenExit()
        }
        if (supportFragmentManager.backStackEntryCount > 0) supportFragmentManager.popBackStack() else finish()
    }

    override fun close() {
        supportFragmentManager.popBackStack()
    }

    /**
     * Asks the picked consent again and stores the answer, which the list then shows.
     */
    override fun selectConsent(consentId: String) {
        lifecycleScope.launch {
            val choice = DialogManager.showRespectDataConsent(this@HostScreen)
            if (choice != ConsentChoice.Configure) ExApplication.appComponent().getUserPreferences().setConsentGiven(choice == ConsentChoice.Allow)
            supportFragmentManager.fragments.filterIsInstance<ConsentFragment>().forEach {
                ViewModelProvider(it, ConsentViewModel.Factory)[ConsentViewModel::class.java].refresh()
            }
        }
    }

    private companion object {
        const val TAG = "HostScreen"
    }
}
