/*
 * Declares TvGuideFragment as an empty class with no members or supertype.
 */
package tvguide

class TvGuideFragment
