/*
 * A catalogue data source built on WebRequest, kept as a private property.
 */
package app.data

import app.network.WebRequest

class CatalogDataSourceImpl(private val webRequest: WebRequest) : CatalogDataSource
