/*
 * Keeps one listener, which each setListener call replaces. update does nothing until a listener
 * is set, and passing null removes it.
 */
package animation

import cast.CastState

/**
 * Turns cast states into the cast button's glyph: the cast glyph while casting is available,
 * none (the button hides) otherwise. The listener hears every state.
 */
class CastIconAnimator {

    private var listener: ((String?) -> Unit)? = null

    fun setListener(listener: ((String?) -> Unit)?) {
        this.listener = listener
    }

    fun update(state: CastState) {
        listener?.invoke(if (state.isCastingAvailable) CAST_GLYPH else null)
    }

    private companion object {
        const val CAST_GLYPH = "e9a8"
    }
}
