/*
 * Adapts a view into a flow collector, so the values a flow emits drive the view.
 */
package app.settings.ui

import android.view.View
import kotlinx.coroutines.flow.FlowCollector

/**
 * Binds a view to a flow: each value goes to onValue, and once a value has come a click on the
 * view runs onAction.
 */
class ViewCollector(
    private val view: View,
    private val onAction: () -> Unit,
    private val onValue: (Any?) -> Unit
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        onValue(value)
        // The listener is set again for each value and replaces the previous one; before the first
        // value, this collector sets no listener.
        view.setOnClickListener { onAction() }
    }
}
