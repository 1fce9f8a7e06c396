package app.norvator.tv.norvator.model.tvapi

import java.io.IOException

/**
 * A request that failed on the way to or from the server, as opposed to an error the server
 * answered with.
 */
class NetworkException(message: String? = null, cause: Throwable? = null) : IOException(message, cause)
