/*
 * Base fragment for app screens. In onCreate it takes its previous screen from its arguments and
 * restores analytics parameters. On back it reports a page transition through the application's
 * analytics component. It inflates an optional layout and exposes translation and analytics
 * services from the app component. It can swap the settings or parental guidance page into its own
 * container within the parent fragment manager, and pops or finishes on close.
 */
package app.base

import amplitude.AmplitudeParams
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.analytics.AnalyticsTracker
import app.core.TranslationService
import app.dialogs.PlayServicesChecker
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.SingleComponentType
import app.settings.ui.TvApiSettingsFragment
import app.vallenor.ValleNorFragment
import app.norvator.tv.norvator.model.tvapi.components.NavigationComponent
import tracking.AmplitudeArguments
import utils.ContextUtils

abstract class BaseFragment : Fragment(), AmplitudeParams {

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException; check
     * hasNavigationComponent first.
     */
    lateinit var currentNavigationComponent: NavigationComponent
    private var previousScreenName: String? = null
    override var previousPage: String? = null
    override var amplitudeFeedName: String? = null
    override var amplitudeFeedId: String? = null
    override var amplitudeFeedPos: String? = null
    override var amplitudeContentPos: String? = null
    override var amplitudeSearchQuery: String? = null
    override var amplitudeSearchResultCount: String? = null
    override var amplitudeResultVodCount: String? = null
    override var amplitudeSearchItemPosition: String? = null
    override var tvApiDiscoveryRowPosition: String? = null
    private var searchResultCount: Int? = null
    private var searchResultVodCount: Int? = null

    fun hasNavigationComponent() = ::currentNavigationComponent.isInitialized

    /**
     * A non-null forcedId replaces the stored previous screen and stays for later calls; null
     * keeps the value read from the arguments. requireActivity throws when the fragment is not
     * attached.
     */
    open fun onBackEvent(forcedId: String? = null) {
        previousScreenName = forcedId ?: previousScreenName

        val activeScreen = ContextUtils.toScreen(requireActivity())
        ExApplication.getAppComponent().getAmplitudeAnalytics()
                .trackPageTransition(activeScreen, previousScreenName.orEmpty())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ExApplication.getMembersInjector().injectFragment(this)

        // previousPage starts equal to previousScreenName. AmplitudeArguments.restore runs
        // afterwards, so anything it assigns on this fragment takes precedence.
        previousScreenName = arguments?.getString("prev_page") ?: arguments?.getString("key_page_id")
        previousPage = previousScreenName

        AmplitudeArguments.restore(this, arguments)
    }

    /**
     * The layout that onCreateView inflates; a screen with its own onCreateView leaves it null.
     */
    open val contentLayoutRes: Int? = null

    open val title: String? = null

    open fun getScreenName(): String? = null

    open fun getEventName(): String? = null

    /**
     * Looked up from the app component on every access; nothing is cached here.
     */
    protected val translations: TranslationService
        get() = ExApplication.getAppComponent().getTranslationService()

    fun translator(): TranslationService = translations

    val analytics: AnalyticsTracker get() = ExApplication.getAppComponent().analyticsTracker()

    val tracker: AnalyticsTracker get() = analytics

    /**
     * Builds a new checker from the current config source on every call.
     */
    fun isPlayServicesAvailable(): Boolean =
        PlayServicesChecker(ExApplication.getAppComponent().configSource).isPlayServicesEnabled(requireContext())

    /**
     * The parent page or activity that wants to hear about changed settings; without one, nobody.
     */
    fun settingsListener(): SettingsListener =
        parentFragment as? SettingsListener ?: activity as? SettingsListener ?: SettingsListener {}

    /**
     * Opens the single page of that type in place of this one; back returns here.
     */
    fun openComponent(type: SingleComponentType) {
        // As a when expression over the enum without else, this must list every constant, so a new
        // constant forces a new branch.
        val page = when (type) {
            SingleComponentType.PARENTAL_GUIDANCE -> ValleNorFragment()
            SingleComponentType.SETTINGS -> TvApiSettingsFragment()
            // Search has no page, so the method returns without any transaction.
            SingleComponentType.SEARCH -> {
                Log.w("BaseFragment", "The app has no search page.")
                return
            }
        }
        // id is the container this fragment sits in, so the new page takes its place there. The
        // back-stack entry is named after the enum constant.
        parentFragmentManager.beginTransaction().replace(id, page).addToBackStack(type.name).commit()
    }

    /**
     * Leaves this page: back to the previous one, or out of the screen when it is the first.
     */
    fun closePage() {
        // With an empty back stack the host activity is finished; if the fragment is detached,
        // activity is null and nothing happens.
        if (parentFragmentManager.backStackEntryCount > 0) parentFragmentManager.popBackStack()
        else activity?.finish()
    }

    /**
     * Returns no view when contentLayoutRes is null. attachToRoot is false because the fragment
     * manager adds the view to the container itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        contentLayoutRes?.let { inflater.inflate(it, container, false) }

    /**
     * The search counts are only stored and returned here; this class does not read them.
     */
    fun getSearchResultCount(): Int? = searchResultCount

    fun setSearchResultCount(searchResultCount: Int?) {
        this.searchResultCount = searchResultCount
    }

    fun setSearchResultVodCount(searchResultVodCount: Int?) {
        this.searchResultVodCount = searchResultVodCount
    }

    fun getSearchResultVodCount(): Int? = searchResultVodCount
}
