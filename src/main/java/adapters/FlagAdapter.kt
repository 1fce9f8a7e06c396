/*
 * Declares the flag with which a row hides its tiles' titles.
 */
package adapters

/**
 * An adapter whose row can hide the titles of its tiles.
 */
interface FlagAdapter {
    fun isTitleSuppressed(): Boolean
}
