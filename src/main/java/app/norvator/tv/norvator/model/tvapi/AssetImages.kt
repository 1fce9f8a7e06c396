/*
 * Picks one image from an asset's list. Images are filtered by type, and the requested size is
 * preferred; otherwise the highest-ranked size wins. The fallback variants then take the list's
 * first image, whatever its type. The row type decides between landscape and portrait, and
 * urlForViewOrNull turns the chosen image into a URL sized for the view.
 */
package app.norvator.tv.norvator.model.tvapi

import android.view.View

/**
 * URL sized to the view; null without an image.
 */
fun AssetImage?.urlForViewOrNull(view: View): String? = this?.urlFromView(view)

/**
 * Of the images of the given type, the one of the requested size if there is one, else the one
 * of the best quality.
 */
fun List<AssetImage>.getImageAndPickQualityWithoutFallback(
    type: AssetImageType,
    size: AssetImageSize = AssetImageSize.AUTOMATICALLY_RESIZABLE
): AssetImage? {
    // Example: [portrait MEDIUM, landscape SMALL, landscape LARGE] asked for LANDSCAPE at the
    // default size has no auto image, so LARGE wins by ordinal.
    val ofType = filter { it.type == type }
    // If no image has the type, both calls give null, and the variants without fallback return
    // that null.
    return ofType.firstOrNull { it.size == size } ?: ofType.maxByOrNull { it.size.ordinal }
}

/**
 * Plain-function form that uses the default size.
 */
fun getImageAndPickQualityWithoutFallback(images: List<AssetImage>, type: AssetImageType): AssetImage? =
    images.getImageAndPickQualityWithoutFallback(type)

/**
 * Like [getImageAndPickQualityWithoutFallback], but falls back to the first image when none has
 * the type.
 */
fun List<AssetImage>.getImageAndPickQuality(
    type: AssetImageType,
    size: AssetImageSize = AssetImageSize.AUTOMATICALLY_RESIZABLE
): AssetImage? = getImageAndPickQualityWithoutFallback(type, size) ?: firstOrNull()

/**
 * The icon of the requested size, falling back to any image.
 */
fun List<AssetImage>.getIconAndPickQuality(size: AssetImageSize): AssetImage? =
    getImageAndPickQuality(AssetImageType.ICON, size)

/**
 * The image that matches the row's image type: landscape rows take landscape images, portrait
 * rows portrait ones. Null when the asset has none of that kind.
 */
fun getImageBasedOnAdapterTypeOrNull(images: List<AssetImage>, adapterImageType: AdapterImageType): AssetImage? =
    when (adapterImageType) {
        AdapterImageType.LANDSCAPE -> images.getImageAndPickQualityWithoutFallback(AssetImageType.LANDSCAPE)
        // PORTRAIT_TITLE rows also use portrait images.
        AdapterImageType.PORTRAIT,
        AdapterImageType.PORTRAIT_TITLE -> images.getImageAndPickQualityWithoutFallback(AssetImageType.PORTRAIT)
    }

/**
 * The image that shows the asset's title as artwork.
 */
fun List<AssetImage>.getTitleImage(): AssetImage? = getImageAndPickQualityWithoutFallback(AssetImageType.TITLE)
