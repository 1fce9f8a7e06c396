/*
 * Routes an asset picked anywhere in the app to DetailsFragment.show, which puts the asset's
 * details page over the host activity's content and onto the back stack. Both short entry points
 * find the host activity from the context and take the row title and position from the analytics
 * data. A missing position becomes -1. performAction differs only in asking for autoplay when the
 * asset is a ShortChannel.
 */
package app.norvator.tv.norvator.tvapi

import analytics.AssetAmplitudeData
import android.app.Activity
import android.content.Context
import androidx.fragment.app.FragmentActivity
import app.norvator.tv.norvator.model.tvapi.RenderType
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.tvapi.details.DetailsFragment
import contexts.hostActivity

/**
 * What choosing an asset does: its details page opens over the screen it was chosen on.
 */
object AssetActions {

    /**
     * Opens the details page without autoplay, whatever kind of asset it is, so a channel chosen
     * here is not played straight away.
     */
    fun openAsset(context: Context, asset: ShortAsset, assetAmplitudeData: AssetAmplitudeData) =
        openAsset(context, context.hostActivity(), asset, assetAmplitudeData.rowTitle, null, false, assetAmplitudeData.position ?: -1)

    /**
     * Opens the details page of [asset] over [activity]; with [autoplay] the page starts playing
     * it. [rowTitle], [renderType] and [position] tell where in a page the asset was chosen.
     */
    fun openAsset(
        context: Context,
        activity: Activity?,
        asset: ShortAsset,
        rowTitle: String?,
        renderType: RenderType?,
        autoplay: Boolean,
        position: Int = -1
    ) {
        // A host that is null or not a FragmentActivity has no support fragment manager to hold
        // the page, so the call returns without showing anything.
        val host = activity as? FragmentActivity ?: return
        DetailsFragment.show(host, asset, autoplay)
    }

    /** A channel is watched straight away; any other asset opens its details page. */
    fun performAction(context: Context, asset: ShortAsset, assetAmplitudeData: AssetAmplitudeData) =
        openAsset(context, context.hostActivity(), asset, assetAmplitudeData.rowTitle, null, asset is ShortChannel, assetAmplitudeData.position ?: -1)
}
