/*
 * Loads a language's key-to-text map over HTTP through a Retrofit service, with success or failure
 * wrapped in a Result.
 */
package translations

import app.di.members.ResultFactory
import app.network.WebRequest
import app.norvator.tv.norvator.model.tvapi.Result
import app.settings.store.UserPreferences
import retrofit2.http.GET
import retrofit2.http.Url

/**
 * Fetches the texts of a language, by key, from the translations base URL when one is set, else
 * from the TV API endpoint.
 */
class TranslationsUseCase(private val webRequest: WebRequest, private val sharedPrefs: UserPreferences) {

    /**
     * Without a base URL the path stays relative, e.g. "translations/de"; a set base is prefixed
     * exactly as stored, with no slash added between.
     */
    suspend fun fetch(language: String): Result<Map<String, String>> = ResultFactory.safeApiCall {
        // A relative URL resolves against the TV API endpoint.
        webRequest.createService(TranslationsApi::class.java)
            .getTranslations("${sharedPrefs.translationsBaseUrl.orEmpty()}translations/$language")
    }

    interface TranslationsApi {
        @GET
        suspend fun getTranslations(@Url url: String): Map<String, String>
    }
}
