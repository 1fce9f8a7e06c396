/*
 * Holds a TranslationService set from outside; reading it earlier throws.
 */
package app.di.members

import app.core.TranslationService

class ItemView {
    lateinit var translator: TranslationService
}
