/*
 * Holds a TranslationService set after construction; reading it unset throws.
 */
package app.norvator.tv.norvator.tvapi.members

import app.core.TranslationService

class TranslatorMember {
    lateinit var translator: TranslationService
}
