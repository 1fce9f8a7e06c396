/*
 * The contract for getting TV API services; every service shares one client and the base URL fixed
 * when they are first built.
 */
package app.network

import app.api.TvApiService
import app.api.UserApi

/**
 * The TV API client: one HTTP client and the Retrofit services built on the TV API base URL.
 */
interface WebRequest {

    /**
     * Builds the client and the services on the base URL that is configured now. Later calls keep
     * the services already built; the base URL changes only with a new start of the app.
     */
    fun initialize()

    /**
     * The account endpoints: PIN, settings, favourites and environments.
     */
    fun getApi(): UserApi

    /**
     * The main TV API endpoints, on the same client and base URL as the other services.
     */
    fun getTvApiService(): TvApiService

    /**
     * Any other Retrofit interface of the TV API, on the same client and base URL.
     */
    fun <T> createService(service: Class<T>): T
}
