/*
 * Indexes the provision's authentication endpoints by function and skips those without a function.
 * It then looks up the demo and SSO entries, rebuilding the map on each call. When two endpoints
 * share a function, associateBy keeps the last.
 */
package api

import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction
import app.provision.AuthenticationEndpoint
import app.provision.Provision
import okhttp3.MediaType
import util.JsonMediaTypes

/**
 * The provision's authentication endpoints by function, or null when it lists none.
 */
fun Provision.authenticationFunctions(): Map<AuthenticationFunction, AuthenticationEndpoint>? =
    authentication?.filter { it.function != null }?.associateBy { it.function!! }

/**
 * Null when the provision lists no authentication or has no Demo entry.
 */
fun Provision.demoAuthenticationFunction(): AuthenticationEndpoint? =
    authenticationFunctions()?.get(AuthenticationFunction.Demo)

/**
 * Null when the provision lists no authentication or has no Sso entry.
 */
fun Provision.ssoAuthenticator(): AuthenticationEndpoint? =
    authenticationFunctions()?.get(AuthenticationFunction.Sso)

fun jsonMediaType(): MediaType = JsonMediaTypes.json()
