package artwork

import app.norvator.tv.norvator.model.tvapi.AssetImage
import app.norvator.tv.norvator.model.tvapi.ShortAsset

/** A landscape artwork if there is one, else any landscape image, else the first image. */
fun ShortAsset.findBestImage(): AssetImage? =
    images.firstOrNull { it.type.isLandscape() && it.type.isArtwork() }
        ?: images.firstOrNull { it.type.isLandscape() }
        ?: images.firstOrNull()
