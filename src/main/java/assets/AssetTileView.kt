/*
 * Declares the AssetTileView class, which has no members or behavior.
 */
package assets

class AssetTileView
