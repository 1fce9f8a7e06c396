/*
 * Wraps one fixed Fragment as a function that returns it on each call.
 */
package app.dialogs

import androidx.fragment.app.Fragment

internal class FragmentSupplier(private val fragment: Fragment) : () -> Fragment {
    override fun invoke(): Fragment = fragment
}
