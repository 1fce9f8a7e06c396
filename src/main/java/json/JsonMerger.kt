/*
 * Declares JsonMerger, an empty class with no members or state.
 */
package json

class JsonMerger
