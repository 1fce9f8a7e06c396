/*
 * Tests the translation service over translations, label variables, a language code and a
 * subscriber id stored in the preferences before each test. A key is looked up, filled with
 * positional arguments such as {0}, and its BB code becomes spans. Bracketed placeholders expand
 * from the stored variables and from built-ins such as the language and subscriber id, while an
 * unknown one stays as written. Further tests cover the error-code suffix, fallbacks for null or
 * blank keys, the raw-key display mode and an empty table.
 */
package app.core

import android.graphics.Typeface
import android.text.Spanned
import android.text.style.StyleSpan
import app.norvator.tv.norvator.ExApplication
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.kefirsf.bb.BBProcessorFactory
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TranslatorTest {

    /**
     * Both are getters, so each access goes to the current app component.
     */
    private val prefs get() = ExApplication.appComponent().getUserPreferences()
    private val translator get() = ExApplication.appComponent().getTranslationService()

    @Before
    fun storeTranslations() {
        prefs.setTranslations(
            mapOf(
                "sg.ui.welcome" to "[b]Welcome {0}[/b]",
                "sg.ui.help" to "Help: [HELP] ([LANG2], [SUBSCRIBERID]) [UNKNOWN]"
            )
        )
        // HELP expands to text that still holds SITE and LANG, so resolving it takes more than one
        // pass. LANG takes the language code set below.
        prefs.labelVariables = mapOf("HELP" to "[SITE]/[LANG]/help", "SITE" to "https://help.example")
        prefs.setLanguageCode("de")
        prefs.subscriberId = "S-1"
    }

    @Test
    fun keyIsTranslatedWithItsArgumentsAndBbCode() {
        val text = translator.translateToCharSequence("sg.ui.welcome", "Anna") as Spanned
        assertEquals("Welcome Anna", text.toString())
        // The bold tags are removed from the string and leave exactly one bold StyleSpan over the
        // text.
        assertEquals(Typeface.BOLD, text.getSpans(0, text.length, StyleSpan::class.java).single().style)
    }

    @Test
    fun placeholdersAndStoredVariablesExpandRecursively() {
        assertEquals(
            "Help: https://help.example/de/help (de, S-1) [UNKNOWN]",
            translator.translateArgs("sg.ui.help")
        )
        assertEquals(
            "https://help.example/de/help",
            runBlocking { translator.resolveStringAsync("[HELP]") }
        )
        // Once a country code is stored, the resolved help address gains a tldCountry query with
        // that code. Before that it had no query at all.
        prefs.setCountryCode("nl")
        assertEquals(
            "https://help.example/de/help?tldCountry=nl",
            runBlocking { translator.resolveStringAsync("[HELP]") }
        )
    }

    @Test
    fun argumentsReachTheTextInEveryFormAndErrorCodesAreAppended() {
        assertEquals("Welcome Anna (E-1)", translator.translateWithErrorCode("sg.ui.welcome", "E-1", "Anna"))
        assertEquals("Welcome Anna (E-2)", translator.translateErrorCode("sg.ui.welcome", "E-2", listOf("Anna")))
        // A blank error code adds no suffix in parentheses.
        assertEquals("Welcome Anna", translator.translateErrorCode("sg.ui.welcome", " ", listOf("Anna")))
        assertEquals("Welcome Anna", translator.translateOrDefault("sg.ui.welcome", "Anna") { "fallback" })
        // A null key and a blank key both give the fallback's value.
        assertEquals("fallback", translator.translateOrDefault(null) { "fallback" })
        assertEquals("fallback", translator.translateOrDefault(" ") { "fallback" })
    }

    @Test
    fun keyDisplayModeShowsRawKeysAndNoTranslationsGiveEmptyText() {
        // A new Translator is built from the same preferences and config after the flag is set. It
        // returns the key unchanged and ignores the argument.
        prefs.showWeblateKeywords = true
        val keyTranslator = Translator(
            prefs, prefs, ExApplication.appComponent().configSource, BBProcessorFactory.getInstance().create()
        )
        assertEquals("sg.ui.welcome", keyTranslator.translateArgs("sg.ui.welcome", "Anna"))

        prefs.setTranslations(emptyMap())
        // With the table emptied, the shared translator gives an empty string, not the key.
        assertEquals("", translator.translate("sg.ui.welcome", "Anna"))
    }
}
