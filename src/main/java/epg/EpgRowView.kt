/*
 * Declares a view class with no members or state.
 */
package epg

class EpgRowView
