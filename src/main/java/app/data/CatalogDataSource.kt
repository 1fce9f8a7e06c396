package app.data

/**
 * The TV API catalogue as a data source.
 */
interface CatalogDataSource
