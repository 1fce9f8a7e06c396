/*
 * Defines the translation contract: plain key lookup with format arguments, variants that carry an
 * error code, variants that take arguments as a list or as varargs, suspending async forms, and
 * OrDefault forms that take an otherwise lambda. Error mapping uses translateArgs for simple keys
 * and translateErrorCode for labelled ones.
 */
package app.core

interface TranslationService {
    /**
     * Translate the given key to the current locale.
     */
    fun translate(translationKey: String, vararg formatArgs: Any?): String

    fun translateArgs(translationKey: String, vararg formatArgs: Any?): String

    /**
     * Translates [translationKey] with the given [errorCode] and [formatArgs].
     */
    fun translateErrorCode(translationKey: String, errorCode: String?, formatArgs: List<*>?): String

    suspend fun translateAsync(translationKey: String?, vararg formatArgs: Any?, otherwise: () -> String = { "" }): String

    /**
     * Because otherwise follows a vararg, callers must pass it by name or as a trailing lambda.
     */
    fun translateOrDefault(translationKey: String?, vararg formatArgs: Any?, otherwise: () -> String): String

    fun translateWithErrorCode(translationKey: String, errorCode: String?, vararg formatArgs: Any): String

    suspend fun translateErrorAsync(translationKey: String, errorCode: String?, formatArgs: List<Any?>?): String
    suspend fun translateListAsync(translationKey: String, formatArgs: List<*>?): String

    suspend fun translateArrayAsync(translationKey: String, vararg formatArgs: Any?): String

    /**
     * As with translateOrDefault, otherwise must be named or trailing because it comes after the
     * vararg.
     */
    fun translateErrorOrDefault(translationKey: String?, errorCode: String?, vararg formatArgs: Any, otherwise: () -> String): String

    fun translateWithList(translationKey: String, formatArgs: List<*>?): String
    fun translateToCharSequence(translationKey: String, vararg formatArgs: Any?): CharSequence

    suspend fun resolveString(string: String): String
    suspend fun resolveStringAsync(string: String): String
}
