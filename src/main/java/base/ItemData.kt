/*
 * Describes the list entry that DiffCallback compares and ViewHolderBase binds.
 */
package base

import android.os.Bundle

/**
 * One entry of a holder-based list: the holder type that shows it, the data bound to it and the
 * stable id the list diff matches entries by. [payloadProvider] turns an old and a new value of the
 * same entry into the change payload for a partial rebind; without it a change rebinds fully.
 */
data class ItemData<out T>(
    val viewType: Int,
    val data: T,
    val id: Int = viewType,
    val payloadProvider: ((@UnsafeVariance T, @UnsafeVariance T) -> Bundle?)? = null
) {
    /**
     * A read-only alias of data.
     */
    val value: T
        get() = data
}
