package app.bookmarks

/**
 * Handed to the player and details view models by their factories.
 */
class BookmarkManager
