package extensions

import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData

/**
 * Observes for as long as the fragment's view lives.
 */
fun <T> Fragment.observe(liveData: LiveData<T>, onChanged: (T) -> Unit) =
    liveData.observe(viewLifecycleOwner) { onChanged(it) }
