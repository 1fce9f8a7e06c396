/*
 * Provides helpers shared by the details tests. openDetails shows a DetailsFragment over the
 * settings screen's activity and returns it, header() waits for the header to be the list's first
 * child, and downloadAction polls the header's action buttons for one with a given label. Every
 * helper blocks through waitUntil, so callers get views that are already in place.
 */
package app.download.osd

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.download.openSettings
import app.norvator.tv.norvator.tvapi.waitUntil
import app.norvator.tv.norvator.R
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.tvapi.details.DetailsFragment
import app.res.ViewIds
import com.google.android.material.button.MaterialButton
import testing.TvApiServer

/** Opens the details page of [asset] over the main screen, as a chosen asset opens it. */
fun openDetails(tvApi: TvApiServer, asset: ShortAsset): DetailsFragment {
    // The settings screen supplies the host activity, and the details fragment is then shown in
    // that activity's content container.
    val host = openSettings(tvApi).requireActivity()
    DetailsFragment.show(host, asset, false)
    waitUntil { host.supportFragmentManager.findFragmentById(android.R.id.content) is DetailsFragment }
    return host.supportFragmentManager.findFragmentById(android.R.id.content) as DetailsFragment
}

/** The page's header, once the page shows it. */
fun DetailsFragment.header(): DetailsHeaderView {
    val list = requireView().findViewById<RecyclerView>(R.id.details_list)
    // The header is only present once the details list has laid out its first child.
    waitUntil { list.childCount > 0 && list.getChildAt(0) is DetailsHeaderView }
    return list.getChildAt(0) as DetailsHeaderView
}

/** The button of the page's download action, once the header shows it with [label]; a changed header may be a new view. */
fun DetailsFragment.downloadAction(label: String): MaterialButton {
    var button: MaterialButton? = null
    // Returns the first action whose text equals label. Every child of the action view is cast to
    // MaterialButton, so any other child type there throws.
    waitUntil {
        val actions = header().findViewById<ViewGroup>(ViewIds.action_view)
        button = (0 until actions.childCount).map { actions.getChildAt(it) as MaterialButton }.firstOrNull { it.text == label }
        button != null
    }
    return button!!
}
