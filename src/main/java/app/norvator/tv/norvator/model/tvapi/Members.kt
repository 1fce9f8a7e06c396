/*
 * Profiles of the account as Gson reads them; name, icon and kids are var, so a profile can be
 * edited in place.
 */
package app.norvator.tv.norvator.model.tvapi

import com.google.gson.annotations.SerializedName

/**
 * A profile of the account.
 */
data class Member(
    @SerializedName("id") val id: String,
    @SerializedName("name") var name: String,
    @SerializedName("icon") var icon: MemberIcon,
    @SerializedName("kids") var kids: Boolean
)

data class MemberIcon(
    @SerializedName("url") val url: String
)
