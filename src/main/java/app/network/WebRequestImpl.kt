/*
 * Builds one Retrofit instance on first use and caches every service interface created from it.
 * createService calls initialize, which builds Retrofit once under a lock with the resolved base
 * URL and a Gson that routes MainComponent through componentProvider. Later requests reuse the
 * cached service for each interface class. So the first service request fixes the base URL for the
 * rest of the process.
 */
package app.network

import android.app.Application
import app.api.TvApiService
import app.api.UserApi
import app.dialogs.ComponentProvider
import app.http.UserAgentInterceptor
import app.norvator.tv.norvator.model.tvapi.components.MainComponent
import app.settings.store.DataProviderConfig
import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.ConcurrentHashMap

/**
 * Retrofit with the Gson converter over OkHttp. The base URL is the one [BaseUrlHelper] resolves,
 * with [endpoint] (the flavour's TV API endpoint) as its default. Main components are read as the
 * kind of page their type names, through [componentProvider]. [client] is the app's shared client,
 * which signs the TV API requests; without one, a client of its own with the two interceptors.
 */
class WebRequestImpl(
    private val application: Application,
    private val dpConfigModel: DataProviderConfig,
    private val loggingInterceptor: LoggingInterceptor,
    private val userAgentInterceptor: UserAgentInterceptor,
    private val componentProvider: ComponentProvider,
    private val baseUrlHelper: BaseUrlHelper,
    private val endpoint: String,
    private val client: OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(userAgentInterceptor)
        .addInterceptor(loggingInterceptor)
        .build()
) : WebRequest {

    /**
     * Volatile so a thread reading it after another thread built it sees the finished instance.
     */
    @Volatile
    private var retrofit: Retrofit? = null
    /**
     * One service per interface class; the concurrent map lets threads fetch services without
     * taking the initialize lock.
     */
    private val services = ConcurrentHashMap<Class<*>, Any>()

    @Synchronized
    override fun initialize() {
        // Returns early after the first build, so a later change to the stored endpoint is not
        // picked up.
        if (retrofit != null) return
        val gson = GsonBuilder().registerTypeAdapter(MainComponent::class.java, componentProvider).create()
        retrofit = Retrofit.Builder()
            .baseUrl(baseUrlHelper.getBaseUrl(endpoint))
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
    }

    override fun getApi(): UserApi = createService(UserApi::class.java)

    override fun getTvApiService(): TvApiService = createService(TvApiService::class.java)

    @Suppress("UNCHECKED_CAST")
    override fun <T> createService(service: Class<T>): T {
        initialize()
        // retrofit is non-null here because initialize just ran. Under a race, two threads may
        // both create a service, but the map keeps the first one stored and both callers return
        // that one.
        return services.getOrPut(service) { retrofit!!.create(service) as Any } as T
    }
}
