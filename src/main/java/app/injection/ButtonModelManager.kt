/*
 * Works out the details screen's rental state and main button from an asset's deals, the user's
 * entitlements and a stop marker. rentModelFor finds the first deal of type "rent" and checks it
 * against the offers held. buttonModelFor then chooses rent, hidden, or play/resume from the
 * RentModel it is given. Button titles are translation keys, resolved through the translator.
 */
package app.injection

import android.app.Application
import app.config.ConfigSource
import app.core.TranslationService
import app.entitlements.Entitlements
import app.norvator.tv.norvator.model.tvapi.AssetDeal
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortSeriesVod
import app.norvator.tv.norvator.model.tvapi.response.ShortStopMarker
import app.norvator.tv.norvator.model.vod.ButtonModel
import app.norvator.tv.norvator.model.vod.RentEntitlement
import app.norvator.tv.norvator.model.vod.RentModel
import app.provision.ProvisionRepository
import app.rent.RentManager
import app.settings.store.UserPreferences
import kotlinx.coroutines.flow.StateFlow
import java.util.Locale

/**
 * Builds the action buttons of the details screen (play, rent, buy) for the details view model,
 * from the rental state, the provision and the user's language.
 */
class ButtonModelManager(
    private val translator: TranslationService,
    private val rentManager: RentManager,
    private val flavorConstants: ConfigSource,
    private val sharedPrefs: UserPreferences,
    private val application: Application,
    private val preferredLocale: StateFlow<Locale>,
    private val provisionRepository: ProvisionRepository,
) {

    /**
     * The rental of [asset]: an asset sold through a rental deal is rented once the account holds
     * that deal, and offered for rent while [entitlements] let the account play it through none of
     * its deals.
     */
    fun rentModelFor(asset: ShortAsset, entitlements: Entitlements?): RentModel {
        // No rental deal means neither rented nor offered, whatever the entitlements say.
        val deal = rentalDeal(asset) ?: return RentModel(isRented = false, shouldShowRentOption = false)
        // For example, take deals [rent r1, sub s1]. With offers [s1], the asset is not rented and
        // plays through s1, so no rent option shows. With offers [], the rent option shows. With
        // entitlements null, as before any load, the rent option stays hidden.
        return RentModel(
            isRented = entitlements?.offers.orEmpty().any { it.id == deal.id },
            shouldShowRentOption = entitlements?.isEntitledToPlay(asset) == false,
            entitlement = RentEntitlement(deal.id, deal.validUntil)
        )
    }

    /**
     * The main button of [asset]'s page: rent it while the rental is offered, else play it, or
     * resume it from an unfinished [stopMarker], when it is [playable]. A series plays through its
     * episodes, so its page shows no main button.
     */
    fun buttonModelFor(asset: ShortAsset, playable: Boolean, rentModel: RentModel, stopMarker: ShortStopMarker?): ButtonModel {
        // Any non-null playable position counts as unfinished, so RESUME replaces WATCH and the
        // flag is set.
        val resumable = stopMarker?.currentPlayablePosition() != null
        return when {
            // Rent comes before every other case, even for a series or an unplayable asset. Its
            // subtitle is the rental deal's price, or null when there is no such deal.
            rentModel.shouldShowRentOption -> ButtonModel(
                title = translator.translateArgs(RENT), subtitle = rentalDeal(asset)?.price, isHighlighted = true, isLarge = true
            )
            // The model is still returned, just with visible false, so callers always get a
            // ButtonModel.
            asset is ShortSeriesVod || !playable -> ButtonModel(visible = false)
            else -> ButtonModel(
                title = translator.translateArgs(if (resumable) RESUME else WATCH), icon = PLAY_ICON, isHighlighted = true,
                isLarge = true, hasUnfinishedStopMarker = resumable
            )
        }
    }

    /**
     * When several deals have type "rent", only the first one counts.
     */
    private fun rentalDeal(asset: ShortAsset): AssetDeal? = asset.deals.orEmpty().firstOrNull { it.type == RENTAL_DEAL }

    private companion object {
        const val RENTAL_DEAL = "rent"
        const val RENT = "sg.ui.action.rent"
        const val WATCH = "sg.ui.action.watch"
        const val RESUME = "sg.ui.action.resume"
        const val PLAY_ICON = "e94d"
    }
}
