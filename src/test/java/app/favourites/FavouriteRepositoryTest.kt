/*
 * Checks the favourite repository against server answers after a login. fetchFavourites serves a
 * cached list until the session is reset. setFavourite sends a PATCH with an add or remove list
 * and updates the replayed favourites flow. A refused or failed PATCH becomes a FavouriteResponse
 * with a message.
 */
package app.favourites

import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.data
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.TvApiServer
import testing.loggedIn

@RunWith(RobolectricTestRunner::class)
class FavouriteRepositoryTest {

    @get:Rule
    val tvApi = TvApiServer()

    private val repository: FavouriteRepository
        get() = ExApplication.appComponent().favouriteRepository

    @Before
    fun signIn() = loggedIn()

    /**
     * Answers GET favourites with the ids as JSON strings; with no ids the list is empty.
     */
    private fun serverFavourites(vararg ids: String) =
        tvApi.answer("GET", "favourites", ids.joinToString(",", """{"assets":[""", "]}") { "\"$it\"" })

    @Test
    fun favouritesAreServedFromTheCacheUntilTheSessionEnds() = runBlocking {
        serverFavourites("a1")
        assertEquals(listOf("a1"), repository.fetchFavourites().data)

        // The server now answers a2, but the cached a1 is still returned. Only resetSession makes
        // the next fetch reach the server.
        serverFavourites("a2")
        assertEquals(listOf("a1"), repository.fetchFavourites().data)

        ExApplication.appComponent().sessionHandler.resetSession(false)
        assertEquals(listOf("a2"), repository.fetchFavourites().data)
    }

    @Test
    fun aChangeIsSentAndAppliedToTheList() = runBlocking {
        serverFavourites("a1")
        tvApi.answer("PATCH", "favourites")

        assertEquals(FavouriteResponse(true), repository.setFavourite(true, "a1"))
        // The favourites flow replays a single latest list, which after adding a1 is [a1].
        assertEquals(listOf("a1"), repository.favourites.replayCache.single())

        // The server list is now empty, yet the fetch after adding a2 gives [a1, a2]. So
        // fetchFavourites returns the list kept from local changes, not the server's answer.
        serverFavourites()
        repository.setFavourite(true, "a2")
        assertEquals(listOf("a1", "a2"), repository.fetchFavourites().data)
        repository.setFavourite(false, "a1")
        assertEquals(listOf("a2"), repository.favourites.replayCache.single())

        // Reads recorded requests until three PATCH bodies are found. Each change sends its own
        // body with one id under add or remove, in the order the changes were made.
        val sent = generateSequence { tvApi.takeRequest() }.filter { it.method == "PATCH" }.take(3).map { it.body.readUtf8() }
        assertEquals(listOf("""{"add":["a1"]}""", """{"add":["a2"]}""", """{"remove":["a1"]}"""), sent.toList())
    }

    @Test
    fun aRefusedChangeGivesTheServersReasonAndAFailedOneItsError() = runBlocking {
        ExApplication.appComponent().getUserPreferences().setTranslations(mapOf("sg.ui.error.favourite" to "No more favourites"))
        // A 403 with a label and a userCode gives the translated label followed by the code in
        // brackets, "No more favourites (F1)". A 500 with no body gives success false, with the
        // HTTP status line as the message.
        tvApi.answer("PATCH", "favourites", """{"errorLevel":"error","label":"sg.ui.error.favourite","userCode":"F1"}""", code = 403)
        assertEquals(FavouriteResponse(false, "No more favourites (F1)"), repository.setFavourite(true, "a1"))

        tvApi.answer("PATCH", "favourites", code = 500)
        val failed = repository.setFavourite(true, "a1")
        assertFalse(failed.success)
        assertEquals("HTTP 500 Server Error", failed.message)
    }
}
