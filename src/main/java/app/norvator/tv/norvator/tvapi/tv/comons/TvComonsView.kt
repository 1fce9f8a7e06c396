/*
 * Declares an empty TvComonsView class with no members.
 */
package app.norvator.tv.norvator.tvapi.tv.comons

class TvComonsView
