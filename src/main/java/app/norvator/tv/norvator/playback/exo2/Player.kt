/*
 * Holds two player dependencies in mutable fields, both null until they are assigned.
 */
package app.norvator.tv.norvator.playback.exo2

import app.core.TranslationService
import flows.StateStream
import java.util.Locale

/**
 * What the player needs from the app: the preferred locale of tracks and the translations of its
 * messages. PlayerMembersInjector sets both.
 */
class Player {
    @JvmField
    var preferredLocale: StateStream<Locale>? = null

    @JvmField
    var translator: TranslationService? = null
}
