/*
 * Gives each view one coroutine scope, cached in a view tag. It runs on the main dispatcher under
 * a supervisor job, so one failing child does not cancel the others. On attach, the scope is tied
 * to the view tree's lifecycle owner. It is cancelled on that owner's destroy, which also clears
 * the tag so a later call makes a fresh scope.
 */
package lifecycle

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.findViewTreeLifecycleOwner
import app.norvator.tv.norvator.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

/**
 * A main-thread scope for work a view starts. It can be used before the view is attached: once
 * the view is attached, the scope ends with the lifecycle of the view tree's LifecycleOwner (a
 * fragment's view or an activity). The view keeps one scope until that lifecycle is destroyed.
 */
val View.lifecycleScope: CoroutineScope
    get() {
        (getTag(R.id.view_lifecycle_scope) as? CoroutineScope)?.let { return it }
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
        setTag(R.id.view_lifecycle_scope, scope)
        if (isAttachedToWindow) bindToOwner(scope) else addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                // Removed after the first attach, so later re-attaches do not bind the scope
                // again.
                v.removeOnAttachStateChangeListener(this)
                v.bindToOwner(scope)
            }

            override fun onViewDetachedFromWindow(v: View) = Unit
        })
        return scope
    }

fun View.lifecycleScope(): CoroutineScope = lifecycleScope

private fun View.bindToOwner(scope: CoroutineScope) {
    // With no lifecycle owner in the tree, the scope is not bound and stays active.
    val owner = findViewTreeLifecycleOwner() ?: return
    owner.lifecycle.addObserver(object : LifecycleEventObserver {
        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            if (event != Lifecycle.Event.ON_DESTROY) return
            source.lifecycle.removeObserver(this)
            // Clears the tag only while it still holds this scope, so a newer scope stored since
            // is kept.
            if (getTag(R.id.view_lifecycle_scope) === scope) setTag(R.id.view_lifecycle_scope, null)
            scope.cancel()
        }
    })
}
