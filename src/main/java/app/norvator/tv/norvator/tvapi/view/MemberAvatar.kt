/*
 * Draws the avatar image inside a padded background ring and sets the ring's alpha whenever the
 * drawable state changes, so it is visible only while the view is selected or pressed. Images load
 * through the app's image loader with a circle crop.
 */
package app.norvator.tv.norvator.tvapi.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import app.res.Drawables
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import images.loadImage

/**
 * A member's round avatar. A ring around it marks the selected or pressed member.
 */
class MemberAvatar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : AppCompatImageView(context, attrs, defStyleAttr) {

    init {
        setBackgroundResource(Drawables.avatarBackground)
        // Mutated so that changing its alpha doesn't change other views that share the same
        // drawable.
        background?.mutate()
        // The padding keeps the image off the ring: 3 dp at density 1.5 is 4.5, truncated to 4 px.
        val ring = (RING_WIDTH_DP * resources.displayMetrics.density).toInt()
        setPadding(ring, ring, ring, ring)
        // Hides the ring at the start, since a new view is neither selected nor pressed.
        showRing()
    }

    fun setAvatar(url: String) {
        loadImage(url) { transform(CircleCrop()) }
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        // Runs on state changes such as selection and press, which keeps the ring in step with
        // them.
        showRing()
    }

    private fun showRing() {
        background?.alpha = if (isSelected || isPressed) OPAQUE else 0
    }

    private companion object {
        const val RING_WIDTH_DP = 3
        const val OPAQUE = 255
    }
}
