/*
 * Only the first match changes: in [1,2,2], putting item 5 in place of 2 gives [1,5,2].
 */
package app.norvator.tv.norvator.model.extensions

/**
 * Replaces the first element that matches with the item, or appends the item when none matches.
 */
fun <T> MutableList<T>.addOrReplace(item: T, predicate: (T) -> Boolean) {
    val index = indexOfFirst(predicate)
    if (index >= 0) set(index, item) else add(item)
}
