/*
 * Both entry points only delegate to the observe extension on Fragment from extensions, adding no
 * behaviour of their own.
 */
package app.dialogs

import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import extensions.observe

/**
 * Observes a fragment's LiveData for as long as its view lives, called either as
 * `FlowObserver.observe(fragment, data, fn)` or as `fragment.FlowObserver(data, fn)`.
 */
object FlowObserver {
    fun <T> observe(fragment: Fragment, liveData: LiveData<T>, onChanged: (T) -> Unit) =
        fragment.observe(liveData, onChanged)
}

/**
 * Here observe is the imported Fragment extension, not FlowObserver.observe, which would need its
 * object qualifier.
 */
fun <T> Fragment.FlowObserver(liveData: LiveData<T>, onChanged: (T) -> Unit) = observe(liveData, onChanged)
