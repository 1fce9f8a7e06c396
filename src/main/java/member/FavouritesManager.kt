/*
 * Declares FavouritesManager, an empty class with no members or state.
 */
package member

class FavouritesManager
