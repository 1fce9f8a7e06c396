/*
 * Waits until the owner is resumed, then starts a lazy child coroutine that treats each emitted
 * DiscoveryRow as a signal to rebuild discovery from the controller's current query, source and
 * settings.
 */
package app.norvator.tv.norvator.tvapi.discovery

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.withResumed
import app.norvator.tv.norvator.model.tvapi.DiscoveryRow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

internal suspend fun CoroutineScope.rowLifecycleCollect(
    owner: LifecycleOwner,
    flow: Flow<DiscoveryRow>,
    controller: DiscoveryController,
) {
    val job = launch(start = CoroutineStart.LAZY) {
        flow.collect { row ->
            val queryChanged = controller.hasLastRow() && controller.lastRow?.query != row.query
            controller.updateDiscovery(
                controller.vm.rowQuery(),
                controller.rowSource,
                controller.rowSettings,
                queryChanged,
            )
        }
    }
    // Collection starts once the owner has reached RESUMED and is not paused afterwards.
    owner.withResumed<Unit> { job.start() }
}
