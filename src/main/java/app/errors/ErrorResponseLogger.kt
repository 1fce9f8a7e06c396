/*
 * Keeps a bounded list of error answers. log and recentErrors both synchronize on the logger, so
 * adding, trimming and copying never overlap.
 */
package app.errors

/**
 * Keeps the most recent error answers of the analytics upload, newest last.
 */
class ErrorResponseLogger {

    /**
     * This is an immutable record of one answer. missingField is null when the answer named no
     * field.
     */
    class ErrorResponse(private val code: String, private val error: String, private val missingField: String?) {
        fun code(): String = code
        fun error(): String = error
        fun missingField(): String? = missingField
    }

    private val errors = ArrayDeque<ErrorResponse>()

    @Synchronized
    fun log(code: String, error: String, missingField: String?) {
        errors.addLast(ErrorResponse(code, error, missingField))
        // The 21st entry pushes out the oldest one, so the list never holds more than 20.
        while (errors.size > MAX_ERRORS) errors.removeFirst()
    }

    /**
     * Returns a copy, so callers can iterate over it while new errors are logged.
     */
    @Synchronized
    fun recentErrors(): List<ErrorResponse> = errors.toList()

    private companion object {
        const val MAX_ERRORS = 20
    }
}
