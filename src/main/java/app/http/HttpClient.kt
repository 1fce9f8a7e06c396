package app.http

/**
 * The app's shared HTTP client is a plain OkHttp client.
 */
typealias HttpClient = okhttp3.OkHttpClient
