/*
 * Declares a store class with no members or state.
 */
package content

class ContentStore
