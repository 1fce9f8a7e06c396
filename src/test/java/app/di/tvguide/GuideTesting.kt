/*
 * Helpers shared by the guide tests. openGuide fills the bouquet controller with four channels,
 * scripts the entitlements, favourites and assets answers, and opens the guide page. The
 * extensions reach the fragment's view model, its guide view and the list of channel rows.
 */
package app.di.tvguide

import android.widget.FrameLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.dialogs.ViewModelFactory
import app.norvator.tv.norvator.R
import app.norvator.tv.norvator.model.tvapi.AssetDeal
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.tvapi.discovery.assets
import app.norvator.tv.norvator.tvapi.discovery.component
import app.norvator.tv.norvator.tvapi.discovery.openPage
import guide.GuideFragment
import testing.TvApiServer

/**
 * Opens the guide page of the bouquet c1 to c4, c2 sold through the offer o1 only, for a user
 * holding the offers of [entitlements] with c1 as favourite channel.
 */
fun openGuide(tvApi: TvApiServer, entitlements: String = """{"offers":[]}"""): GuideFragment {
    // c2 carries a deal for offer o1 only. With the default empty offers, the tests expect three
    // rows.
    val soldChannel = ShortChannel("c2", "Two", deals = listOf(AssetDeal("o1", null, null, null)))
    component.bouquetController.setChannels(listOf(ShortChannel("c1", "One"), soldChannel, ShortChannel("c3", "Three"), ShortChannel("c4", "Four")))
    tvApi.answer("GET", "entitlements", entitlements)
    tvApi.answer("GET", "favourites", """{"assets":["c1"]}""")
    tvApi.answer("GET", "assets", assets())
    return openPage(tvApi, "guide", "GUIDE")
}

/**
 * With the fragment as owner, the provider returns the GuideViewModel already stored for that
 * fragment rather than a fresh one.
 */
val GuideFragment.model: GuideViewModel
    get() = ViewModelProvider(this, ViewModelFactory)[GuideViewModel::class.java]

/**
 * The guide view is the first child of the guide_content frame; the cast fails if anything else is
 * there.
 */
val GuideFragment.guideView: SlotMachineGuideView
    get() = requireView().findViewById<FrameLayout>(R.id.guide_content).getChildAt(0) as SlotMachineGuideView

/** The guide's channel rows side by side. */
val GuideFragment.channels: RecyclerView
    get() = guideView.getChildAt(0) as RecyclerView
