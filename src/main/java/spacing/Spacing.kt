package spacing

import android.content.Context
import app.norvator.tv.norvator.R

/** Space between the screen edge and the first and last column of an asset grid, in pixels. */
fun Context.spacingFor(): Int = resources.getDimensionPixelSize(R.dimen.row_edge_spacing)
