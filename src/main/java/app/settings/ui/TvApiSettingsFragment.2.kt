package app.settings.ui

import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.withResumed
import app.dialogs.DialogManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

class TvApiSettingsFragment : Fragment() {
    // Each collector is launched lazily and only started once the owner reaches RESUMED.
    private suspend fun CoroutineScope.startWhenResumed(owner: LifecycleOwner, flow: Flow<*>) {
        val job = launch(start = CoroutineStart.LAZY) { flow.collect { } }
        // withResumed runs this block once, on reaching RESUMED; nothing stops the job when the
        // owner later pauses, so collection continues until the enclosing scope is cancelled.
        owner.withResumed<Unit> { job.start() }
    }
    private suspend fun CoroutineScope.collectMessages(owner: LifecycleOwner, flow: Flow<String>) {
        // LAZY keeps the flow uncollected until start() below, so no message is shown before the
        // owner first resumes.
        val job = launch(start = CoroutineStart.LAZY) {
            flow.collect { message ->
                DialogManager.showMessage(requireView(), message)
            }
        }
        owner.withResumed<Unit> { job.start() }
    }
    private suspend fun CoroutineScope.collectInts(owner: LifecycleOwner, flow: Flow<Int>) {
        val job = launch(start = CoroutineStart.LAZY) {
            flow.collect { visible ->
                updateBadgesOf(this@TvApiSettingsFragment, visible)
            }
        }
        owner.withResumed<Unit> { job.start() }
    }
    private suspend fun CoroutineScope.collectFlags(owner: LifecycleOwner, flow: Flow<Boolean>) {
        val job = launch(start = CoroutineStart.LAZY) {
            flow.collect { state ->
                onIntroVisibilityChanged(this@TvApiSettingsFragment, state)
            }
        }
        owner.withResumed<Unit> { job.start() }
    }
}
