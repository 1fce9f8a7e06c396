package app.norvator.tv.norvator.player.ui.mediatracks

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The audio and subtitle choice of the player; the app component injects it.
 */
class AudioTextTrackSelectionView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs)
