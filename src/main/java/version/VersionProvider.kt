/*
 * Declares VersionProvider as an empty class with no members or supertype.
 */
package version

class VersionProvider
