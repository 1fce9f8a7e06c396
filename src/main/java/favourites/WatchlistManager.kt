/*
 * Declares WatchlistManager, an empty class with no members or state.
 */
package favourites

class WatchlistManager
