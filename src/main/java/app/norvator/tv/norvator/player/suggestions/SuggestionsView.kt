package app.norvator.tv.norvator.player.suggestions

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The suggestions shown when a programme ends; the app component injects it.
 */
class SuggestionsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs)
