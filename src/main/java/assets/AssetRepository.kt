/*
 * Declares the AssetRepository class, which has no members or behavior.
 */
package assets

class AssetRepository
