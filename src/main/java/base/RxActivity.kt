/*
 * Exposes the activity lifecycle as an RxJava Observable, so subscribers can react to one chosen
 * lifecycle event.
 */
package base

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import io.reactivex.Observable

/**
 * An activity whose lifecycle events can be observed as a stream.
 */
abstract class RxActivity : AppCompatActivity() {

    /**
     * Emits each time the activity reaches the event whose ordinal is [event], in
     * [Lifecycle.Event] order: 0 create, 1 start, 2 resume, 3 pause, 4 stop, 5 destroy.
     * Subscribing and disposing must happen on the main thread.
     */
    fun lifecycleEvents(event: Int): Observable<Lifecycle.Event> = Observable.create { emitter ->
        val observer = LifecycleEventObserver { _, lifecycleEvent ->
            if (lifecycleEvent.ordinal == event) emitter.onNext(lifecycleEvent)
        }
        // Each subscription adds its own observer. The stream never completes, even on destroy.
        lifecycle.addObserver(observer)
        // Disposing the subscription removes its observer from the lifecycle.
        emitter.setCancellable { lifecycle.removeObserver(observer) }
    }
}
