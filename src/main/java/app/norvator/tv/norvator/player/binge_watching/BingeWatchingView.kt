package app.norvator.tv.norvator.player.binge_watching

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The next-episode prompt of the player; the app component injects it.
 */
class BingeWatchingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs)
