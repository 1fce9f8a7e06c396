/*
 * Keeps the region list, the picked index and the pick listener for the region step across
 * configuration changes. regions() stays null until loadRegions has run. The index starts at 0 and
 * is stored exactly as given, and the migration coordinator is only handed out.
 */
package app.norvator.tv.norvator.tvapi_login

import androidx.lifecycle.ViewModel
import app.norvator.tv.norvator.migration_process.migration.MigrationCoordinator
import app.norvator.tv.norvator.model.tvapi.provision.RegionItem
import app.provision.ProvisionRepository

/**
 * The region step of the login: the provision's regions, the one picked, and what follows the
 * pick.
 */
class TvApiLoginViewModel(
    private val provisionRepository: ProvisionRepository,
    private val migrationCoordinator: MigrationCoordinator,
) : ViewModel() {

    private var regions: List<RegionItem>? = null
    private var selectedRegionIndex = 0
    /**
     * Receives the picked value, which may be null.
     */
    private var countrySelectedListener: ((String?) -> Unit)? = null

    suspend fun loadRegions() {
        // Null when the provision or its regions are missing.
        regions = provisionRepository.getProvision()?.regions
    }

    fun regions(): List<RegionItem>? = regions

    fun selectedRegionIndex(): Int = selectedRegionIndex

    fun setSelectedRegionIndex(index: Int) {
        selectedRegionIndex = index
    }

    fun regionMigration(): MigrationCoordinator = migrationCoordinator

    fun countrySelectedListener(): ((String?) -> Unit)? = countrySelectedListener

    fun setCountrySelectedListener(listener: ((String?) -> Unit)?) {
        countrySelectedListener = listener
    }
}
