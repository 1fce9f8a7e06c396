/*
 * Waits until the owner is resumed, then starts a lazy child coroutine that turns each Unit
 * emission into a view model refresh followed by the controller's post-update hook.
 */
package app.norvator.tv.norvator.tvapi.discovery

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.withResumed
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

internal suspend fun CoroutineScope.unitLifecycleCollect(
    owner: LifecycleOwner,
    flow: Flow<Unit>,
    controller: DiscoveryController,
) {
    val job = launch(start = CoroutineStart.LAZY) {
        // Refresh runs before afterUnitUpdate, so the hook runs after the refresh call returns.
        flow.collect {
            controller.vm.refresh()
            controller.afterUnitUpdate()
        }
    }
    // Collection starts once the owner has reached RESUMED and is not paused afterwards.
    owner.withResumed<Unit> { job.start() }
}
