/*
 * Drives a LifecycleRegistry from the app-state flow: each true moves it to STARTED, each false
 * back to CREATED.
 */
package app.core

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import app.di.members.AppStateEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The app's own lifecycle: started while one of its activities is, created otherwise. Built and
 * followed on the main thread.
 */
class AppLifecycleOwner(appStateEvent: AppStateEvent, mainScope: CoroutineScope) : LifecycleOwner {

    private val registry = LifecycleRegistry(this)

    override val lifecycle: Lifecycle
        get() = registry

    init {
        // Set before collecting, so observers see the owner created even before the flow emits.
        registry.currentState = Lifecycle.State.CREATED
        // The collection lasts as long as mainScope does.
        mainScope.launch {
            appStateEvent.collect { registry.currentState = if (it) Lifecycle.State.STARTED else Lifecycle.State.CREATED }
        }
    }
}
