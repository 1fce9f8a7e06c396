/*
 * Declares TvApiFragment, a class with no members, supertype or body.
 */
package app.norvator.tv.norvator.tvapi

class TvApiFragment
