/*
 * Declares the CanPlayAsset class, which has no members or behavior.
 */
package asset

class CanPlayAsset
