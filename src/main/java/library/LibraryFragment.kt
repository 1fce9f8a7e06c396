/*
 * Shows the library as a vertical list of collection sections. The view model's collectionRows
 * state drives a progress bar, an empty message and the list. Each section is a
 * CollectionRowPresenter bound with the fragment's view model and view lifecycle. A section can
 * remove itself from the list, and its title action replaces this fragment with a
 * LibraryFilterFragment on the back stack. Collections load only while the view model holds no
 * state, so a rebuilt view reuses what was already loaded.
 */
package library

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.R
import app.norvator.tv.norvator.model.tvapi.CollectionRow
import app.norvator.tv.norvator.model.tvapi.ViewState
import app.norvator.tv.norvator.model.tvapi.components.LibraryComponent
import app.norvator.tv.norvator.model.tvapi.components.LibraryFilterComponent
import app.norvator.tv.norvator.tvapi.BaseTvApiFragment
import app.norvator.tv.norvator.tvapi.library.collection.CollectionRowPresenter
import app.norvator.tv.norvator.tvapi.library.collection.LibraryFilterFragment
import subtitles.SeriesVodSubtitleProvider
import viewmodels.LibraryViewModel

/**
 * The library page: each collection row of the library as a section of two grid rows. A row that
 * turns out empty leaves the page; a full row's title opens the whole collection.
 */
class LibraryFragment : BaseTvApiFragment<LibraryComponent>() {

    /**
     * Scoped to this fragment, so it outlives the fragment's views and keeps the loaded state
     * across view rebuilds.
     */
    private lateinit var viewModel: LibraryViewModel
    /**
     * One provider is shared by every section this fragment creates.
     */
    private val subtitles = SeriesVodSubtitleProvider()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this, ExApplication.viewModelFactory).get(LibraryViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_page_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val progress = view.findViewById<ProgressBar>(R.id.page_progress)
        val empty = view.findViewById<TextView>(R.id.page_empty)
        val sections = SectionAdapter()
        view.findViewById<RecyclerView>(R.id.page_list).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = sections
        }
        // Observed with the view lifecycle, so updates stop when the view is destroyed.
        viewModel.collectionRows.observe(viewLifecycleOwner) { state ->
            progress.isVisible = state is ViewState.Loading
            // Any state that is neither loading nor populated, such as an error, shows the empty
            // message.
            empty.isVisible = state !is ViewState.Loading && state !is ViewState.Populated
            // The text is cleared while the message is hidden.
            empty.text = if (empty.isVisible) translator.translateArgs("sg.ui.library.no_data") else null
            // Any state that is not populated submits an empty list, so old sections disappear
            // while loading or on error.
            sections.submitList((state as? ViewState.Populated)?.data?.collections.orEmpty())
        }
        // Only a view created with no state yet starts the load. A later view gets the held value
        // delivered to its new observer.
        if (viewModel.collectionRows.value == null) viewModel.loadCollections(libraryComponent().id)
    }

    /** Opens the whole collection a filter names, as a page of the same navigation entry. */
    private fun showCollection(component: LibraryFilterComponent) {
        // Both values are set before the transaction, so the page has them when it is created.
        val page = LibraryFilterFragment().also {
            it.currentNavigationComponent = currentNavigationComponent
            it.setFilterComponent(component)
        }
        // A fragment's id is its container's id, so the page takes this fragment's place. The back
        // stack entry lets back return here.
        parentFragmentManager.beginTransaction().replace(id, page).addToBackStack(null).commit()
    }

    private inner class SectionAdapter : ListAdapter<CollectionRow, SectionHolder>(ROW_DIFF) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            SectionHolder(CollectionRowPresenter(subtitles, parent.context))

        /**
         * The removal lambda submits the current list minus that row, and the diff then drops the
         * row's section.
         */
        override fun onBindViewHolder(holder: SectionHolder, position: Int) {
            val section = holder.itemView as CollectionRowPresenter
            section.bindRow(
                getItem(position),
                null,
                viewModel,
                viewLifecycleOwner,
                { row -> submitList(currentList - row) },
                ::showCollection,
                this@LibraryFragment
            )
        }
    }

    private class SectionHolder(view: CollectionRowPresenter) : RecyclerView.ViewHolder(view)

    private companion object {
        val ROW_DIFF = object : DiffUtil.ItemCallback<CollectionRow>() {
            // Rows are matched by query, so two rows with the same query count as one item.
            override fun areItemsTheSame(oldItem: CollectionRow, newItem: CollectionRow) = oldItem.query == newItem.query

            // CollectionRow's equals decides whether a matched row needs rebinding.
            override fun areContentsTheSame(oldItem: CollectionRow, newItem: CollectionRow) = oldItem == newItem
        }
    }
}
