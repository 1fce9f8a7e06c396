/*
 * Decides which authentication actions the UI offers, and logs auth analytics events.
 * resolveAuthAction reads the stored authentication API and the provision from
 * ProvisionRepository. It builds a sign-in event and an optional sign-up event, then returns them
 * as a first/second pair. trackAuthAction maps an action to an analytics label and sends it
 * through the tracker taken from AnalyticsProvider.
 */
package app.auth

import androidx.lifecycle.ViewModel
import app.analytics.AnalyticsTracker
import app.core.PermissionManager
import app.dialogs.AnalyticsProvider
import app.npvr.NpvrManager
import app.provision.ProvisionAuthMapper
import app.provision.ProvisionRepository
import app.settings.store.UserPreferences
import app.norvator.tv.norvator.model.deeplink.AuthenticationApi

class AuthViewModel(
    private val sharedPrefs: UserPreferences,
    private val provisionRepository: ProvisionRepository,
    private val permissionManager: PermissionManager,

) : ViewModel() {

    /**
     * Fetched once per view model instance, when the view model is constructed.
     */
    private val analyticsAgentHelper: AnalyticsTracker = AnalyticsProvider.AnalyticsHelperProvider.getAnalyticsTracker()


    /**
     * When true, resolveAuthAction chooses SIGN_IN_ORO; otherwise it chooses SIGN_IN_TVAPI.
     */
    private suspend fun hasProvision(): Boolean {
        val config = provisionRepository.getProvision()
        return ProvisionAuthMapper.usesOroSignIn(config)
    }

    /**
     * REGISTER and SIGNUP both log "create", and the two sign-in actions log "signin". Any other
     * action returns early without logging.
     */
    fun trackAuthAction(authAction: NpvrManager.AuthLogAction) {
        val label = when (authAction) {
            NpvrManager.AuthLogAction.REGISTER, NpvrManager.AuthLogAction.SIGNUP -> "create"
            NpvrManager.AuthLogAction.SIGN_IN_ORO, NpvrManager.AuthLogAction.SIGN_IN_TVAPI -> "signin"
            else -> return
        }
        analyticsAgentHelper.logAuthEvent(label)
    }

    suspend fun resolveAuthAction(): NpvrManager.AuthActionResult {
        val authApi = sharedPrefs.getAuthenticationApi()

        val signInAction = when {
            hasProvision() -> NpvrManager.AuthLogAction.SIGN_IN_ORO
            else -> NpvrManager.AuthLogAction.SIGN_IN_TVAPI
        }

        val signInEvent = NpvrManager.AuthActionResult.AuthActionEvent("sg.ui.action.signin", signInAction)

        // REGISTER wins over SIGNUP when both checks pass. The result is null when neither check
        // passes, and the pair then falls back to sign-in alone.
        val signUpEvent = provisionRepository.getProvision().let { config ->
            when {
                ProvisionAuthMapper.isRegisterEnabled(config) -> {
                    NpvrManager.AuthActionResult.AuthActionEvent("sg.ui.action.signup", NpvrManager.AuthLogAction.REGISTER)
                }

                // The provision is fetched again for the sign-up check
                ProvisionAuthMapper.isSignUpEnabled(provisionRepository.getProvision()) -> {
                    NpvrManager.AuthActionResult.AuthActionEvent("sg.ui.action.signup", NpvrManager.AuthLogAction.SIGNUP)
                }

                else -> {
                    null
                }
            }
        }

        // Any API other than TVAPI gets sign-in alone, even when a sign-up event was built.
        if (authApi != AuthenticationApi.TVAPI) {
            return NpvrManager.AuthActionResult(first = signInEvent, second = null)
        }

        val fullyProvisioned = provisionRepository.prefersSignUp()
        // Sign-up comes first, with sign-in as the second choice, only when prefersSignUp is true
        // and a sign-up event exists. For example, prefersSignUp true with neither sign-up check
        // passing still yields sign-in alone.
        return when {
            fullyProvisioned && signUpEvent != null -> {
                NpvrManager.AuthActionResult(first = signUpEvent, second = signInEvent)
            }
            else -> {
                NpvrManager.AuthActionResult(first = signInEvent, second = null)
            }
        }
    }
}
