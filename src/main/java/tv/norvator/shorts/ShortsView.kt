/*
 * Holds four lateinit dependencies, each of which must be assigned before its first read, which
 * otherwise throws.
 */
package tv.norvator.shorts

import android.app.Application
import app.core.TranslationService
import app.settings.store.UserPreferences

class ShortsView {
    lateinit var applicationContext: Application
    lateinit var sharedPrefs: UserPreferences
    lateinit var shortsRepository: ShortsRepository
    lateinit var translator: TranslationService
}
