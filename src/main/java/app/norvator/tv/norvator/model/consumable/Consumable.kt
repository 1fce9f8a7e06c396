/*
 * asConsumable wraps any value. The consumed flag is never reset, and reading value directly
 * ignores it.
 */
package app.norvator.tv.norvator.model.consumable

/**
 * An event value that is handled once: [consume] returns it the first time and null after.
 */
class Consumable<T>(val value: T) {
    var isConsumed: Boolean = false
        private set

    fun consume(): T? = if (isConsumed) null else value.also { isConsumed = true }
}

fun <T> T.asConsumable(): Consumable<T> = Consumable(this)
