/*
 * Routes bind calls to the subclass's onBind, passing the value, callback and payloads unchanged,
 * and gives subclasses the item view's context.
 */
package recycler

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A holder bound with a value and a callback; subclasses do the binding in [onBind].
 */
abstract class BaseViewHolder<T, C>(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Called without payloads, onBind gets an empty list.
     */
    fun bind(value: T, callback: C, payloads: List<Bundle> = emptyList()) = onBind(value, callback, payloads)

    abstract fun onBind(value: T, callback: C, payloads: List<Bundle>)

    fun getContext(): Context = itemView.context
}
