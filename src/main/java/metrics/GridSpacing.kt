package metrics

import android.content.Context
import app.norvator.tv.norvator.R

/** Gap between two columns of an asset grid, in pixels. */
fun Context.gridHorizontalSpacing(): Int = resources.getDimensionPixelSize(R.dimen.grid_horizontal_spacing)

/** Gap between two rows of an asset grid, in pixels. */
fun Context.gridVerticalSpacing(): Int = resources.getDimensionPixelSize(R.dimen.grid_vertical_spacing)
