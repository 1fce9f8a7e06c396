/*
 * Declares the AssetCache class, which has no members or behavior.
 */
package assets

class AssetCache
