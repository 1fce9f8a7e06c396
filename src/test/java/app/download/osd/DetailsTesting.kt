package app.download.osd

import androidx.recyclerview.widget.RecyclerView
import app.download.openSettings
import app.download.waitUntil
import app.norvator.tv.norvator.R
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.tvapi.details.DetailsFragment
import testing.TvApiServer

/** Opens the details page of [asset] over the main screen, as a chosen asset opens it. */
fun openDetails(tvApi: TvApiServer, asset: ShortAsset): DetailsFragment {
    val host = openSettings(tvApi).requireActivity()
    DetailsFragment.show(host, asset, false)
    waitUntil { host.supportFragmentManager.findFragmentById(android.R.id.content) is DetailsFragment }
    return host.supportFragmentManager.findFragmentById(android.R.id.content) as DetailsFragment
}

/** The page's header, once the page shows it. */
fun DetailsFragment.header(): DetailsHeaderView {
    val list = requireView().findViewById<RecyclerView>(R.id.details_list)
    waitUntil { list.childCount > 0 && list.getChildAt(0) is DetailsHeaderView }
    return list.getChildAt(0) as DetailsHeaderView
}
