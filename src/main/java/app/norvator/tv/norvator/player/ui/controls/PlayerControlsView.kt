package app.norvator.tv.norvator.player.ui.controls

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The transport controls of the player; the app component injects it.
 */
class PlayerControlsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs)
