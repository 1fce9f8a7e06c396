/*
 * Base activity that carries the analytics page parameters for its screen and records which screen
 * opened it from the launch intent. On Android 13 and later it reports a page transition before
 * letting system back proceed. The transition is sent through the application's analytics
 * component from the current screen to the recorded previous one.
 */
package app.base

import amplitude.AmplitudeParams
import android.os.Build
import android.os.Bundle
import android.window.OnBackInvokedDispatcher
import androidx.appcompat.app.AppCompatActivity
import app.norvator.tv.norvator.ExApplication
import utils.ContextUtils

abstract class BaseActivity : AppCompatActivity(), AmplitudeParams {

    /**
     * Separate AmplitudeParams set from outside; within this class it is only stored and returned
     * by the accessor pair below.
     */
    private var amplitudeParamsInterface: AmplitudeParams? = null
    var previousScreenName: String? = null
        private set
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

    /**
     * Open so subclasses can change what is reported. A null previousScreenName is sent as an
     * empty string.
     */
    open fun trackScreenExit() {
        val activeScreen = ContextUtils.toScreen(this)
        ExApplication.getAppComponent().getAmplitudeAnalytics()
                .trackPageTransition(activeScreen, previousScreenName.orEmpty())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ExApplication.getMembersInjector().injectActivity(this)

        // "prev_page" wins over "key_page_id"; when neither extra is present the previous screen
        // stays null.
        previousScreenName = intent?.getStringExtra("prev_page")
                ?: intent?.getStringExtra("key_page_id")

        // OnBackInvokedDispatcher exists only from API 33, so older versions skip this
        // registration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Track the screen transition when the system back is invoked, then go back as usual
            onBackInvokedDispatcher.registerOnBackInvokedCallback(
                    OnBackInvokedDispatcher.PRIORITY_DEFAULT
            ) {
                trackScreenExit()
                onBackPressedDispatcher.onBackPressed()
            }
        }
    }

    fun getAmplitudeParams(): AmplitudeParams? = amplitudeParamsInterface

    fun setAmplitudeParams(amplitudeParams: AmplitudeParams?) {
        this.amplitudeParamsInterface = amplitudeParams
    }
}
