/*
 * Relabels the settings screen from translation keys whenever the flow it collects emits a value.
 * Each emission looks up the screen's views through static getters on TvApiSettingsFragment and
 * writes translated strings into them. A getter that returns null makes that one assignment a
 * no-op, so missing views are skipped without error. After the labels, it calls the fragment's
 * prospect refresh and then styles the manage-members button. The button step comes last because
 * it returns early when the button is absent.
 */
package app.settings.ui

import accessibility.AccessibilityRole
import accessibility.setRole
import androidx.core.content.ContextCompat
import kotlinx.coroutines.flow.FlowCollector
import views.ViewUtils

/**
 * Applies the translated labels to the settings views each time a value is emitted.
 */
class SettingsTextCollector(private val fragment: TvApiSettingsFragment) : FlowCollector<String> {
    /**
     * Runs once per emitted value and rewrites all labels in sequence, so the screen shows
     * whichever translations the service returns at the time of that emission.
     */
    override suspend fun emit(value: String) {
        // The empty spread array passes no format arguments, so each key is translated as it
        // stands; the safe call skips this label if the view is null.
        TvApiSettingsFragment.getLang(fragment)?.title = fragment.translationService.translateArrayAsync("sg.ui.language", *emptyArray())
        TvApiSettingsFragment.getSectionSettingsHead(fragment)?.text = fragment.translationService.translateArrayAsync("sg.ui.nav.btn.settings", *emptyArray())
        TvApiSettingsFragment.getSectionUsageHead(fragment)?.text = fragment.translationService.translateArrayAsync("sg.ui.settings.usage", *emptyArray())
        TvApiSettingsFragment.getSectionCompanyHead(fragment)?.text = fragment.translationService.translateArrayAsync("sg.ui.about.company.label", *emptyArray())
        TvApiSettingsFragment.getSectionDevicesHead(fragment)?.text = fragment.translationService.translateArrayAsync("sg.ui.devices.connected.title", *emptyArray())
        TvApiSettingsFragment.getSectionHelpHead(fragment)?.text = fragment.translationService.translateArrayAsync("sg.ui.settings.help", *emptyArray())

        // Rows below get a title while the section headers above get text, matching the kind of
        // view each getter returns.
        TvApiSettingsFragment.getParentalControl(fragment)?.title = fragment.translationService.translateArrayAsync("sg.ui.account.parentalcontrol", *emptyArray())
        TvApiSettingsFragment.getPickMix(fragment)?.title = fragment.translationService.translateArrayAsync("sg.ui.pickandmix.title", *emptyArray())
        TvApiSettingsFragment.getWelcomeText(fragment)?.text = fragment.translationService.translateArrayAsync("sg.ui.signin.logged_in.label", *emptyArray())
        TvApiSettingsFragment.getConnectedDevice(fragment)?.title = fragment.translationService.translateArrayAsync("sg.ui.devices.connected.title", *emptyArray())
        TvApiSettingsFragment.getPairTv(fragment)?.title = fragment.translationService.translateArrayAsync("sg.ui.account.qr.pair", *emptyArray())
        TvApiSettingsFragment.getIntroductionPage(fragment)?.title = fragment.translationService.translateArrayAsync("sg.ui.settings.tutorial", *emptyArray())
        TvApiSettingsFragment.getShowTips(fragment)?.title = fragment.translationService.translateArrayAsync("sg.ui.settings.reset.tips", *emptyArray())
        TvApiSettingsFragment.getCellularDataUsage(fragment)?.title = fragment.translationService.translateArrayAsync("sg.ui.mobiledata.title", *emptyArray())
        TvApiSettingsFragment.getSelfCarePage(fragment)?.title = fragment.translationService.translateArrayAsync("sg.ui.settings.faq", *emptyArray())
        TvApiSettingsFragment.getViewTermsConditions(fragment)?.title = fragment.translationService.translateArrayAsync("sg.ui.settings.terms_conditions", *emptyArray())
        TvApiSettingsFragment.getViewPrivacyPolicy(fragment)?.title = fragment.translationService.translateArrayAsync("sg.ui.settings.privacy.policy", *emptyArray())
        TvApiSettingsFragment.getDeveloperInformation(fragment)?.title = fragment.translationService.translateArrayAsync("sg.ui.settings.developer_details", *emptyArray())
        TvApiSettingsFragment.getLogOutTitle(fragment)?.text = fragment.translationService.translateArrayAsync("sg.ui.action.logout", *emptyArray())
        TvApiSettingsFragment.getSupportPage(fragment)?.title = fragment.translationService.translateArrayAsync("sg.ui.settings.support", *emptyArray())
        TvApiSettingsFragment.getAboutPage(fragment)?.title = fragment.translationService.translateArrayAsync("sg.ui.about", *emptyArray())
        TvApiSettingsFragment.getStorage(fragment)?.title = fragment.translationService.translateArrayAsync("sg.ui.storage", *emptyArray())
        TvApiSettingsFragment.getDownloadQualitySelection(fragment)?.title = fragment.translationService.translateArrayAsync("sg.ui.settings.downloads", *emptyArray())

        TvApiSettingsFragment.getMembersOnLaunch(fragment)?.title = fragment.translationService.translateArrayAsync("sg.ui.settings.members", *emptyArray())
        // The key is picked from the setting read at each emission: for example,
        // isMembersOnLaunchEnabled true gives "sg.ui.status.enabled", and false gives
        // "sg.ui.status.disabled".
        TvApiSettingsFragment.getMembersOnLaunch(fragment)?.summary = fragment.translationService.translateArrayAsync(if (fragment.settings.isMembersOnLaunchEnabled)
                "sg.ui.status.enabled"
            else
                "sg.ui.status.disabled", *emptyArray())

        TvApiSettingsFragment.getRegion(fragment)?.title = fragment.translationService.translateArrayAsync("sg.ui.region_selector", *emptyArray())

        // Runs after every label is set and before the button lookup, so it still runs on each
        // emission even when the manage-members button is absent.
        fragment.onProspectRefresh()

        // Without the button, the colour, text and accessibility steps below are skipped together.
        val btn = TvApiSettingsFragment.getManageMembers(fragment) ?: return
        // If no theme colour resource is found, run is not entered and the button keeps its
        // current text colour.
        ViewUtils.getThemeColorRes(btn.context)?.run {
            // The resource id is resolved to a colour value against the button's own context.
            btn.setTextColor(ContextCompat.getColor(btn.context, this))
        }

        btn.text = fragment.translationService.translateArrayAsync("sg.ui.member.manage", *emptyArray())

        // Gives the button a button role for accessibility services, applied again on each
        // emission along with the text.
        btn.setRole(AccessibilityRole.BUTTON)
    }
}
