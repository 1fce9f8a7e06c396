/*
 * Shows the download-quality settings screen. The layout is inflated first; once the view exists,
 * dependencies are injected, then the toolbar gets a back action and a translated title. Finally
 * the quality view is bound as enabled with an empty key and a listener that rebinds it with each
 * selected key.
 */
package app.download

import app.analytics.EventSource
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.tvapi.TopComponentToolbar
import app.norvator.tv.norvator.tvapi.details.view.DownloadQualityView
import app.base.BaseFragment
import app.core.TranslationService
import app.di.members.BackPressHandler
import app.res.ResourceLayouts
import app.res.ViewIds

class DownloadQualityFragment : BaseFragment(), BackPressHandler, EventSource {
    override val name = "download-quality"

    /**
     * Set only by the injection in onViewCreated, so reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var translator: TranslationService

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(ResourceLayouts.fragmentDownloadQuality, container, false)
    }

    private fun createQualityListener(qualityView: DownloadQualityView): DownloadQualityView.QualityListener {
        return object : DownloadQualityView.QualityListener {
            /**
             * Rebinds the same view with only the chosen key, so the view shows the user's latest
             * pick.
             */
            override fun onQualitySelected(qualityKey: String) {
                qualityView.bind(qualityKey)
            }
        }
    }

    private fun setupViews(view: View) {
        val toolbar = view.findViewById<TopComponentToolbar>(ViewIds.topComponentToolbar)
        // The back icon goes through the activity's back handling rather than popping this
        // fragment directly.
        toolbar.setBackIcon {
            goBack(this@DownloadQualityFragment)
        }
        toolbar.setTitle(toolbar.translator.translateArgs("sg.ui.settings.downloads"))

        val component = view.findViewById<DownloadQualityView>(ViewIds.downloadQualityView)
        component.bind(
            key = "",
            isEnabled = true,
            listener = createQualityListener(component),
        )
    }

    private fun goBack(frag: DownloadQualityFragment) {
        frag.requireActivity().onBackPressed()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Injection runs before the superclass call and before the views are set up.
        ExApplication.appComponent().inject(this)
        super.onViewCreated(view, savedInstanceState)
        setupViews(view)
    }
}
