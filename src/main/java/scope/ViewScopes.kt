/*
 * Wraps the view's lifecycleScope extension in an object method and returns that scope.
 */
package scope

import android.view.View
import kotlinx.coroutines.CoroutineScope
import lifecycle.lifecycleScope

object ViewScopes {

    fun scopeOf(view: View): CoroutineScope = view.lifecycleScope
}
