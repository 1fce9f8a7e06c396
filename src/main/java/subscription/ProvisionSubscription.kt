package subscription

import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction
import app.provision.Provision

/**
 * Whether the provision offers free (demo) access without an account.
 */
fun Provision?.isFree(): Boolean = this?.authentication?.any { it.function == AuthenticationFunction.Demo } == true

/**
 * Whether the session is provisioned, that is the provision carries this session's provision data.
 */
fun Provision?.isSubscribed(): Boolean = this?.session?.provisionData != null
