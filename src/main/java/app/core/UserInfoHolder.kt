/*
 * Exposes one lazily built flow that emits a UserInfoModel once both the entitlements flow and the
 * communityName2 preference have emitted, and again on every later change. Products and offers are
 * null whenever the entitlements value is null.
 */
package app.core

import app.settings.store.UserPreferences
import app.norvator.tv.norvator.model.UserInfoModel
import app.entitlements.EntitlementsController

class UserInfoHolder(entitlementsController: EntitlementsController, sharedPrefs: UserPreferences) {
    // Joins the current entitlements with the stored preference value.
    @get:JvmName("userInfoFlow")
    val userInfo: kotlinx.coroutines.flow.Flow<UserInfoModel> by lazy {
        kotlinx.coroutines.flow.combine(entitlementsController.entitlements, sharedPrefs.subscribe { communityName2 }) { userInfo, email ->
            UserInfoModel(userInfo?.products, userInfo?.offers, email)
        }
    }

    /**
     * Returns the same lazy flow instance. The JvmName on the property getter keeps it from
     * clashing with this method's JVM signature.
     */
    fun getUserInfo(): kotlinx.coroutines.flow.Flow<UserInfoModel> = userInfo
}
