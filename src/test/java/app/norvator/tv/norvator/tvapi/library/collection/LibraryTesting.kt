/*
 * Shared helpers for library page tests. They build an assets answer, open the library page
 * against a TvApiServer rule with one collection row, and reach into a section's tile list.
 * openLibrary registers both answers before it opens the page, because the page asks for its
 * collections and row assets while it starts. It then waits until the section list has an adapter
 * and the view model's collectionRows holds a Populated state, so callers can read sections at
 * once.
 */
package app.norvator.tv.norvator.tvapi.library.collection

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.ViewState
import app.norvator.tv.norvator.R
import app.norvator.tv.norvator.tvapi.discovery.asset
import app.norvator.tv.norvator.tvapi.discovery.assets
import app.norvator.tv.norvator.tvapi.discovery.holderAt
import app.norvator.tv.norvator.tvapi.discovery.openPage
import app.norvator.tv.norvator.tvapi.waitUntil
import library.LibraryFragment
import testing.TvApiServer
import viewmodels.LibraryViewModel

/** Six assets, more than a library section shows. */
val sixAssets = assets(*(1..6).map { asset("v$it") }.toTypedArray(), deletable = "bookmarks")

/**
 * Opens the library page "lib" with the one collection row "movies", whose query answers
 * [rowAssets], and returns the page with its list of sections once the rows loaded.
 */
fun openLibrary(tvApi: TvApiServer, rowAssets: String = sixAssets): Pair<LibraryFragment, RecyclerView> {
    // The path ends in the page id "lib", the same id that openPage is given below.
    tvApi.answer("GET", "collections/lib", """{"collections":[{"title":"Movies","rowTitle":"Movies","query":"movies","imageType":"PORTRAIT"}]}""")
    tvApi.answer("GET", "assets", rowAssets)
    val page = openPage<LibraryFragment>(tvApi, "lib", "LIBRARY")
    val sections = page.requireView().findViewById<RecyclerView>(R.id.page_list)
    // ViewModelProvider returns the LibraryViewModel already kept in the page's ViewModelStore, so
    // the wait watches the page's own model and not a new one.
    val model = ViewModelProvider(page, ExApplication.viewModelFactory)[LibraryViewModel::class.java]
    // Both conditions are polled together, so the pair returns only when the list is attached and
    // the rows have arrived.
    waitUntil { sections.adapter != null && model.collectionRows.value is ViewState.Populated }
    return page to sections
}

/** The tiles of the library section at [position]. */
fun RecyclerView.sectionTiles(position: Int = 0): RecyclerView = holderAt(position).itemView.findViewById(R.id.assets)
