/*
 * Loads drawables through AppCompatResources, so vector and themed drawables resolve on older
 * platforms.
 */
package utils

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.appcompat.content.res.AppCompatResources

object ResourceCompat {

    fun getDrawable(context: Context, drawableRes: Int): Drawable? = AppCompatResources.getDrawable(context, drawableRes)
}
