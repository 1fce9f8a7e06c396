/*
 * Adds toAuthFunctions to Provision, which maps each authentication function to its endpoint; the
 * result may be null.
 */
package extensions

import api.authenticationFunctions
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction
import app.provision.AuthenticationEndpoint
import app.provision.Provision

fun Provision.toAuthFunctions(): Map<AuthenticationFunction, AuthenticationEndpoint>? = authenticationFunctions()
