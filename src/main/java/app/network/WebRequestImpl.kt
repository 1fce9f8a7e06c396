package app.network

import android.app.Application
import app.api.TvApiService
import app.api.UserApi
import app.dialogs.ComponentProvider
import app.http.UserAgentInterceptor
import app.settings.store.DataProviderConfig
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.ConcurrentHashMap

/**
 * Retrofit with the Gson converter over OkHttp. The base URL is the one [BaseUrlHelper] resolves,
 * with [endpoint] (the flavour's TV API endpoint) as its default.
 */
class WebRequestImpl(
    private val application: Application,
    private val dpConfigModel: DataProviderConfig,
    private val loggingInterceptor: LoggingInterceptor,
    private val userAgentInterceptor: UserAgentInterceptor,
    private val componentProvider: ComponentProvider,
    private val baseUrlHelper: BaseUrlHelper,
    private val endpoint: String
) : WebRequest {

    @Volatile
    private var retrofit: Retrofit? = null
    private val services = ConcurrentHashMap<Class<*>, Any>()

    @Synchronized
    override fun initialize() {
        if (retrofit != null) return
        val client = OkHttpClient.Builder()
            .addInterceptor(userAgentInterceptor)
            .addInterceptor(loggingInterceptor)
            .build()
        retrofit = Retrofit.Builder()
            .baseUrl(baseUrlHelper.getBaseUrl(endpoint))
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    override fun getApi(): UserApi = createService(UserApi::class.java)

    override fun getTvApiService(): TvApiService = createService(TvApiService::class.java)

    @Suppress("UNCHECKED_CAST")
    override fun <T> createService(service: Class<T>): T {
        initialize()
        return services.getOrPut(service) { retrofit!!.create(service) as Any } as T
    }
}
