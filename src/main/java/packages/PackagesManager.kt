/*
 * Declares PackagesManager, an empty class with no members or state.
 */
package packages

class PackagesManager
