package app.dialogs

/**
 * Handed to the providers that look up an asset's extra data, such as its owner's overlay image.
 */
class AssetDataCollector
