package app.core

/**
 * The name AppComponent implements; the same interface that AppModule hands out.
 */
typealias AppComponentApi = DataProviderComponent
