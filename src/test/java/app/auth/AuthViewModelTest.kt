/*
 * Checks which pair of auth actions the view model offers for a given authentication API and
 * provision. The helper sets the server's provision answer, stores the chosen API in user
 * preferences, fetches the provision, then builds a fresh view model from the same component's
 * preferences, provision repository and permission manager. It flattens the pair returned by
 * resolveAuthAction into a two-item list. The asserts show sign-up leading only for TVAPI with
 * preferSignUp true; otherwise sign-in comes alone.
 */
package app.auth

import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.deeplink.AuthenticationApi
import app.npvr.NpvrManager.AuthLogAction
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.TvApiServer

@RunWith(RobolectricTestRunner::class)
class AuthViewModelTest {

    @get:Rule
    val tvApi = TvApiServer()

    private val component = ExApplication.appComponent()

    /** The sign-in and sign-up actions offered for [api] by a provision with the given functions. */
    private fun actions(api: AuthenticationApi, preferSignUp: Boolean, vararg functions: String): List<AuthLogAction?> {
        // Each function becomes one authentication entry whose endpoint is the server URL followed
        // by the function name, e.g. "SignUp" gives an entry for SignUp pointing at the server URL
        // plus SignUp.
        val endpoints = functions.joinToString(",") { """{"function":"$it","endpoint":"${tvApi.url}$it"}""" }
        tvApi.answer("GET", "provision", """{"preferSignUp":$preferSignUp,"authentication":[$endpoints]}""")
        component.getUserPreferences().setAuthenticationApi(api)
        // The provision is fetched first, inside the same blocking call, so the view model is only
        // built after the repository holds it.
        val result = runBlocking {
            component.provisionProvider.fetchProvision()
            AuthViewModel(component.getUserPreferences(), component.provisionRepository, component.permissionManager).resolveAuthAction()
        }
        // When no second choice is offered, the second list item is null.
        return listOf(result.first.action, result.second?.action)
    }

    @Test
    fun signUpComesFirstOnlyWhenTheTvApiProvisionPrefersIt() {
        // With Register also offered, REGISTER leads and ORO sign-in follows; with only SignUp the
        // pair becomes SIGNUP then SIGN_IN_TVAPI.
        assertEquals(listOf(AuthLogAction.REGISTER, AuthLogAction.SIGN_IN_ORO), actions(AuthenticationApi.TVAPI, true, "SignIn", "SignUp", "Register"))
        assertEquals(listOf(AuthLogAction.SIGNUP, AuthLogAction.SIGN_IN_TVAPI), actions(AuthenticationApi.TVAPI, true, "SignUp"))
        assertEquals(listOf(AuthLogAction.SIGN_IN_ORO, null), actions(AuthenticationApi.TVAPI, false, "SignIn", "SignUp"))
        assertEquals(listOf(AuthLogAction.SIGN_IN_ORO, null), actions(AuthenticationApi.SAPI, true, "SignIn", "SignUp"))
    }
}
