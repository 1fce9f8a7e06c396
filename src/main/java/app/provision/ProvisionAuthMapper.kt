/*
 * Answers each sign-in or sign-up question with one lookup in the provision's authentication
 * functions, keyed by function, and a check that the endpoint found is not blank.
 */
package app.provision

import api.authenticationFunctions
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction

/**
 * Which sign-in and sign-up paths a provision offers: a path is offered when the provision gives
 * its function an endpoint. A missing provision offers none.
 */
object ProvisionAuthMapper {

    fun usesOroSignIn(provision: Provision?): Boolean = provision.hasEndpoint(AuthenticationFunction.SignIn)

    fun isRegisterEnabled(provision: Provision?): Boolean = provision.hasEndpoint(AuthenticationFunction.Register)

    fun isSignUpEnabled(provision: Provision?): Boolean = provision.hasEndpoint(AuthenticationFunction.SignUp)

    /**
     * A null provision, a function with no entry, a null endpoint and a blank endpoint all give
     * false.
     */
    private fun Provision?.hasEndpoint(function: AuthenticationFunction): Boolean =
        !this?.authenticationFunctions()?.get(function)?.endpoint.isNullOrBlank()
}
