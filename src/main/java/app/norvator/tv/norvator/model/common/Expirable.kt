/*
 * Holds a value for a limited time. expireIn stamps a deadline from getNow(), every read checks
 * the clock again, and mutate keeps the deadline and the callback. Example: expireIn(30) at
 * 1,000,000 ms sets the deadline to 1,030,000, and reads from that instant on give null.
 */
package app.norvator.tv.norvator.model.common

import app.norvator.tv.norvator.model.tvapi.getNow

/**
 * A value that is dropped once the clock reaches [expiresAtMs], or earlier through [expireNow].
 * An instance made without a value has already expired.
 */
open class Expirable<T>(
    value: T? = null,
    private val expiresAtMs: Long = 0L,
    private val onExpire: () -> Unit = {}
) {
    private var storedValue: T? = value

    // A stored null counts as expired. Reaching the deadline never runs onExpire.
    val hasExpired: Boolean
        get() = storedValue == null || getNow() >= expiresAtMs

    /**
     * The value while it is still valid, else null.
     */
    val value: T?
        get() = if (hasExpired) null else storedValue

    /**
     * Drops the value at once; with notify the expiry callback runs too, unless the value was
     * dropped before.
     */
    fun expireNow(notify: Boolean = false) {
        // This is read before the value is cleared, so a second expireNow(true) skips the
        // callback. A value past its deadline that has not been dropped still counts as held.
        val held = storedValue != null
        storedValue = null
        if (notify && held) onExpire()
    }

    /**
     * A copy holding the transformed value with the same expiry. An expired value stays expired.
     */
    fun mutate(transform: (T) -> T): Expirable<T> =
        value?.let { Expirable(transform(it), expiresAtMs, onExpire) } ?: this
}

/**
 * Wraps the value so that it expires the given number of seconds from now.
 */
fun <T> T.expireIn(seconds: Int): Expirable<T> = Expirable(this, getNow() + seconds * 1000L)

/**
 * Gives Java callers a distinct name; without it, this function and the extension would clash on
 * the JVM.
 */
@JvmName("expireValueIn")
fun <T> expireIn(value: T, seconds: Int): Expirable<T> = value.expireIn(seconds)
