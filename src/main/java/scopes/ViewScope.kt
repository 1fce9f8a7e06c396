/*
 * Exposes the view's lifecycleScope as a function call on any View.
 */
package scopes

import android.view.View
import kotlinx.coroutines.CoroutineScope
import lifecycle.lifecycleScope

fun View.viewScope(): CoroutineScope = lifecycleScope
