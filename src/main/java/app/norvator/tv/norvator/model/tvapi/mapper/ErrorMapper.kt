/*
 * Converts a backend error answer into the NorvatorError that results and view states carry. The
 * error level is parsed from its raw value, and the solution passes through as received.
 */
package app.norvator.tv.norvator.model.tvapi.mapper

import app.norvator.tv.norvator.model.tvapi.NorvatorError
import app.norvator.tv.norvator.model.tvapi.player_stats.ErrorLevel
import app.norvator.tv.norvator.model.tvapi.response.GenericErrorResponse

object ErrorMapper {

    /**
     * Turns an error answer into the error the app shows; a missing message becomes empty and a
     * missing retry flag means no retry.
     */
    fun map(response: GenericErrorResponse): NorvatorError = NorvatorError(
        label = response.label,
        userCode = response.userCode,
        message = response.message.orEmpty(),
        labelParams = response.labelParams,
        errorLevel = ErrorLevel.parse(response.errorLevel),
        retry = response.retry ?: false,
        solution = response.solution
    )
}
