/*
 * Adapts an owner provider into a ViewModelStore supplier, calling the provider again on every
 * invocation.
 */
package app.dialogs

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

internal class ViewModelStoreSupplier(private val ownerProvider: () -> ViewModelStoreOwner) : () -> ViewModelStore {
    override fun invoke() = ownerProvider().viewModelStore
}
