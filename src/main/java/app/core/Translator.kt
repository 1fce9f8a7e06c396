/*
 * Looks up localized strings by key and turns them into display text through one pipeline: map
 * lookup, argument insertion, expansion of bracketed placeholders, BBCode rendering and
 * sanitizing. The public methods are blocking or suspending wrappers around that pipeline, which
 * runs on the IO dispatcher. The blocking ones hold the calling thread with runBlocking until it
 * ends. Placeholders are filled first from built-in names backed by preferences and config, then
 * from the stored placeholder map, whose values are expanded in turn.
 */
package app.core

import kotlinx.coroutines.Dispatchers
import android.net.Uri
import app.config.ConfigSource
import app.config.getBatchDevApiKey
import app.settings.store.UserPreferences
import app.norvator.tv.norvator.model.extensions.appendToErrorCode
import app.norvator.tv.norvator.model.tvapi.insertArgs
import app.norvator.tv.norvator.model.tvapi.translate as translateWithMap
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import app.player.language.LanguageCodes
import org.kefirsf.bb.TextProcessor
import translation.TranslationStore
import util.KeyboardUtils

class Translator(
    private val translations: TranslationStore,
    private val sharedPreferencesHelper: UserPreferences,
    private val flavorConstantsKt: ConfigSource,
    private val processor: TextProcessor
) : TranslationService {

    /**
     * Read once at construction, so changing the preference later does not affect an existing
     * instance.
     */
    private val shouldShowTranslationKeys = sharedPreferencesHelper.isShowTranslationKeys()

    override fun translate(
        translationKey: String,
        vararg formatArgs: Any?
    ): String = runBlocking {
        // Only this entry point returns "" when no translations are loaded. The others still run
        // the lookup.
        if (getTranslationMap().isEmpty())
            return@runBlocking ""

        translateArrayAsync(translationKey, formatArgs)
    }

    override suspend fun translateAsync(
        translationKey: String?,
        formatArgs: Array<out Any?>,
        otherwise: () -> String
    ): String = withContext(Dispatchers.IO) {
        // In key mode a null key gives an empty string and otherwise is not called.
        if (shouldShowTranslationKeys)
            return@withContext translationKey ?: ""

        // A null, empty or whitespace-only key skips the lookup and returns otherwise(), so "  "
        // yields the fallback rather than a translation.
        translationKey?.takeUnless { it.isBlank() }?.let { translationKeyNonNull ->
            translateArgs(translationKeyNonNull, *formatArgs)
        } ?: otherwise()
    }

    override suspend fun translateListAsync(
        translationKey: String,
        formatArgs: List<*>?
    ): String = translateArrayAsync(translationKey, formatArgs.orEmpty().toTypedArray())

    override fun translateErrorCode(
        translationKey: String,
        errorCode: String?,
        formatArgs: List<*>?
    ): String = runBlocking {
        translateErrorAsync(translationKey, errorCode, formatArgs)
    }

    override fun translateWithErrorCode(
        translationKey: String,
        errorCode: String?,
        vararg formatArgs: Any
    ): String {
        val translation = translateArgs(translationKey, *formatArgs)
        return translation.appendToErrorCode(errorCode)
    }

    override fun translateWithList(
        translationKey: String,
        formatArgs: List<*>?
    ): String {
        return runBlocking { translateListAsync(translationKey, formatArgs) }
    }

    // Replaces every [PLACEHOLDER] in the string with its resolved value
    override suspend fun resolveString(string: String): String {
        // The pattern accepts only word characters between brackets, so "[USER_ID]" is found but
        // "[user-id]" and "[ ]" stay literal text.
        val matches = knownPlaceholdersRegex.findAll(string).toList()

        if (matches.isEmpty()) return string

        val variables = sharedPreferencesHelper.getTranslationPlaceholders()

        // Each match replaces all of its occurrences at once. In "[LANG] [LANG]" the first pass
        // resolves both, and the second pass finds nothing left to change.
        return matches.fold(string) { acc, match ->
            val matchedString = match.value
            val substitute = resolvePlaceholder(variables, matchedString)
            acc.replace(matchedString, substitute)
        }
    }

    override fun translateOrDefault(
        translationKey: String?,
        formatArgs: Array<out Any?>,
        otherwise: () -> String
    ): String {
        return runBlocking { translateAsync(translationKey, formatArgs, otherwise) }
    }

    override fun translateArgs(
        translationKey: String,
        vararg formatArgs: Any?
    ): String {
        return runBlocking { translateArrayAsync(translationKey, formatArgs) }
    }

    override fun translateErrorOrDefault(
        translationKey: String?,
        errorCode: String?,
        formatArgs: Array<out Any>,
        otherwise: () -> String
    ): String {
        return translateOrDefault(translationKey, formatArgs, otherwise).appendToErrorCode(errorCode)
    }

    /**
     * The tldCountry query parameter is appended only when the preference holds a value. A null
     * leaves the resolved string unchanged.
     */
    override suspend fun resolveStringAsync(string: String): String {
        val resolveString = resolveString(string)
        val tldCountry = sharedPreferencesHelper.getTldCountry()

        return tldCountry?.let { tld ->
            Uri.parse(resolveString).buildUpon().appendQueryParameter(TLD_COUNTRY, tld).build().toString()
        } ?: resolveString
    }

    override fun translateToCharSequence(
        translationKey: String,
        vararg formatArgs: Any?
    ): CharSequence {
        return runBlocking { translateWithArgsBlocking(translationKey, formatArgs) }
    }

    override suspend fun translateErrorAsync(
        translationKey: String,
        errorCode: String?,
        formatArgs: List<Any?>?
    ): String {
        return translateListAsync(translationKey, formatArgs).appendToErrorCode(errorCode)
    }

    /**
     * Converts the pipeline's CharSequence to a String. Among the public methods, only
     * translateToCharSequence keeps the CharSequence.
     */
    override suspend fun translateArrayAsync(
        translationKey: String,
        formatArgs: Array<out Any?>
    ): String = withContext(Dispatchers.IO) { translateWithArgsSuspend(translationKey, formatArgs).toString() }

    private fun renderBbCode(text: String): String {
        return processor.process(text)
    }

    private fun getTranslationMap(): Map<String, String> {
        return translations.getTranslations()
    }

    private suspend fun translateWithArgsBlocking(translationKey: String, formatArgs: Array<out Any?>): CharSequence =
        withContext(Dispatchers.IO) { translateWithArgsSuspend(translationKey, formatArgs) }

    /**
     * The order of steps matters. Arguments are inserted before placeholders are expanded, so an
     * argument containing "[LANG]" is expanded too. BBCode is rendered after both, so inserted
     * values can also carry markup. Sanitizing is applied last, to the rendered text.
     */
    private suspend fun translateWithArgsSuspend(translationKey: String, formatArgs: Array<out Any?>): CharSequence {
        return withContext(Dispatchers.IO) {
            if (shouldShowTranslationKeys)
                return@withContext translationKey

            val translated = translationKey.translateWithMap(getTranslationMap())

            // Without arguments the looked-up text passes on unchanged and insertArgs is not
            // called.
            val formatted = if (formatArgs.isNotEmpty()) {
                translated.insertArgs(*formatArgs)
            } else {
                translated
            }

            val string = resolveString(formatted)
            val rendered = renderBbCode(string)
            KeyboardUtils.sanitize(rendered)
        }
    }

    private suspend fun resolvePlaceholder(
        variables: Map<String, String?>,
        variableName: String
    ): String {

        // Removes every bracket, turning "[HOST]" into the map key "HOST".
        fun stripBrackets() = variableName.replace(removeBracketsRegex, "")

        val defaultLocale = LanguageCodes.toLocale(sharedPreferencesHelper.getLanguageCode())

        // Built-in names win over any same-named entry in the stored map. For a locale printed as
        // "en_US", [LANG] gives "en_US" and [LANG2] gives "en".
        when (variableName) {
            LANGUAGE_VARIABLE -> return defaultLocale.toString()
            LANGUAGE_2_VARIABLE -> return defaultLocale.language
            SUBSCRIBERID -> return sharedPreferencesHelper.subscriberId.orEmpty()
            RESELLERID -> return sharedPreferencesHelper.getResellerId().orEmpty()
            BRANDKEY -> return flavorConstantsKt.getBatchDevApiKey()
        }

        // A stored value is expanded again, so {"HOST": "tv.[LANG2]"} turns "[HOST]" into "tv.en".
        // A missing entry or a null value keeps the literal "[HOST]".
        return variables[stripBrackets()]?.let { resolveString(it) } ?: variableName
    }

    companion object {
        private const val LANGUAGE_VARIABLE = "[LANG]"
        private const val LANGUAGE_2_VARIABLE = "[LANG2]"
        private const val SUBSCRIBERID = "[SUBSCRIBERID]"
        private const val RESELLERID = "[RESELLERID]"
        private const val BRANDKEY = "[BRANDKEY]"
        private const val TLD_COUNTRY = "tldCountry"
        private val knownPlaceholdersRegex = "\\[\\w+\\]".toRegex()
        private val removeBracketsRegex = "\\[|\\]".toRegex()
    }
}
