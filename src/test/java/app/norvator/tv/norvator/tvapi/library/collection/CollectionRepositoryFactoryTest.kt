package app.norvator.tv.norvator.tvapi.library.collection

import app.norvator.tv.norvator.model.tvapi.ViewState
import app.norvator.tv.norvator.model.tvapi.components.LibraryFilterComponent
import app.norvator.tv.norvator.tvapi.discovery.component
import app.norvator.tv.norvator.tvapi.discovery.waitUntil
import flows.EventStream
import flows.FlowCollector2
import javax.inject.Provider
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.TvApiServer

@RunWith(RobolectricTestRunner::class)
class CollectionRepositoryFactoryTest {

    @get:Rule
    val tvApi = TvApiServer()

    @Test
    fun theProvidedViewModelLoadsCollectionsThroughTheProvidedParts() {
        val app = component
        val factory = CollectionRepositoryFactory.create(
            Provider { app.assetTransaction }, Provider { EventStream(app.processResumedEvent) }, Provider { FlowCollector2(app.deletableEvent) },
            Provider { app.preferredLocale }, Provider { app.discoveryDataMapper }, Provider { app.seriesVodSubtitleProvider }
        )
        tvApi.answer("GET", "collections/movies", """{"collections":[{"title":"A","query":"a"}]}""")
        val viewModel = factory.get()
        viewModel.loadCollection(LibraryFilterComponent("Movies", "Movies", "movies", null, null), true)
        waitUntil { viewModel.getCollectionRows().value is ViewState.Populated }
        assertEquals(listOf("a"), (viewModel.getCollectionRows().value as ViewState.Populated).data.map { it.query })
    }
}
