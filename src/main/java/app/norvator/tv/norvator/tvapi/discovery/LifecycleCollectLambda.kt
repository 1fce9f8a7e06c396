/*
 * Waits until the owner is resumed, then starts a lazy child coroutine in the receiver scope that
 * passes each AvodData item to the controller's details view model, so collection continues after
 * this function returns.
 */
package app.norvator.tv.norvator.tvapi.discovery

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.withResumed
import app.norvator.tv.norvator.model.avod.AvodData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

internal suspend fun CoroutineScope.lifecycleCollect(
    owner: LifecycleOwner,
    flow: Flow<AvodData>,
    controller: DiscoveryController,
) {
    val job = launch(start = CoroutineStart.LAZY) {
        // Items that arrive while detailsViewModel is null are dropped, and the section is read
        // from the controller at each emission.
        flow.collect { avod ->
            controller.detailsViewModel?.showAvod(avod, controller.currentSection)
        }
    }
    // Collection starts once the owner has reached RESUMED and is not paused afterwards.
    owner.withResumed<Unit> { job.start() }
}
