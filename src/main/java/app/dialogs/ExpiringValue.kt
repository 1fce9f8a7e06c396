/*
 * Wraps a value in an Expirable whose deadline is the current time plus a number of seconds. When
 * a scope is given, it also launches a timer that forces expiry when it fires, and two factory
 * functions build it with the value as receiver or as the first argument.
 */
package app.dialogs

import app.norvator.tv.norvator.model.common.Expirable
import app.norvator.tv.norvator.model.tvapi.getNow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import util.LifecycleScopes
import java.util.concurrent.TimeUnit

/**
 * The deadline is fixed at construction, so seconds = 30 gives getNow() plus 30,000 ms; without a
 * scope, no timer is launched.
 */
class ExpiringValue<Value>(
    value: Value? = null,
    seconds: Int = 0,
    onExpireCallback: () -> Unit = {},
    scope: CoroutineScope? = null,
) : Expirable<Value>(
    value,
    getNow() + TimeUnit.SECONDS.toMillis(seconds.toLong()),
    onExpireCallback
) {
    init {
        // Expire the value as soon as the timer flow emits
        scope?.launch {
            // The timer uses the same seconds as the deadline, and the job is cancelled along with
            // the scope it was launched in.
            LifecycleScopes.timerFlow(seconds.toLong(), TimeUnit.SECONDS).collect { expireNow(true) }
        }
    }
}

fun <T> T.expiringValue(seconds: Int, scope: CoroutineScope, onExpireCallback: () -> Unit): ExpiringValue<T> {
    return ExpiringValue(this, seconds, onExpireCallback, scope)
}

/**
 * The same value as [T.expiringValue], with the value passed first.
 */
@JvmName("expiringValueOf")
fun <T> expiringValue(value: T, seconds: Int, scope: CoroutineScope, onExpireCallback: () -> Unit): ExpiringValue<T> =
    value.expiringValue(seconds, scope, onExpireCallback)
