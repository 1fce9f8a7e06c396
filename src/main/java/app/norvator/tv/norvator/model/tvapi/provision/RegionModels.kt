package app.norvator.tv.norvator.model.tvapi.provision

import com.google.gson.annotations.SerializedName

/**
 * A region the user can pick at login, with its country, language and migration settings.
 */
data class RegionItem(
    @SerializedName("name") val name: String,
    @SerializedName("region") val region: String,
    @SerializedName("country") val country: String?,
    @SerializedName("language") val language: String?,
    @SerializedName("prospectMode") val isProspectModeEnabled: Boolean,
    @SerializedName("params") val params: RegionParameters?
)

/**
 * When the region invites or forces users to move to the other app: the device profiles of each
 * kind, the store countries and how long to wait between prompts in milliseconds.
 */
data class RegionParameters(
    @SerializedName("migrationToOneAppEnabled") val isMigrationToOneAppEnabled: Boolean,
    @SerializedName("migrationStoreCountry") val migrationStoreCountry: List<String>?,
    @SerializedName("migrationStoreCountryAndroid") val migrationStoreCountryAndroid: List<String>?,
    @SerializedName("migrationDelay") val migrationDelay: Long?,
    @SerializedName("forcedList") val forcedList: List<String>?,
    @SerializedName("inviteList") val inviteList: List<String>?
)
