/*
 * Shows a developer details screen with device info, editor and head office text, build info and
 * translated labels, plus a licences button and a long press that leads to the developer dialogs.
 * onViewCreated injects dependencies first, then bindViews fills each view from the view model,
 * the build info provider and the translator. A long press on the scroll view opens an input
 * dialog through DialogManager, and its callback then builds and shows DeveloperDialogs when the
 * activity is a DialogHost. The licences button records an analytics page through the view model
 * and opens a bundled HTML page.
 */
package app.debug.settings

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.viewModels
import app.analytics.EventSource
import app.base.BaseFragment
import app.click.LongPressTouchHelper
import app.di.members.BackPressHandler
import app.dialogs.DialogHost
import app.dialogs.DialogManager
import app.res.ResourceLayouts
import app.res.ViewIds
import app.settings.ui.BuildInfoProvider
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.webpage.WebPageActivity
import views.setTextOrHide
import com.google.android.material.button.MaterialButton
import javax.inject.Inject

class DeveloperDetailsFragment : BaseFragment(), BackPressHandler, EventSource {

    /**
     * Translated once, on the first read of title, and reused for the rest of the fragment's
     * lifetime.
     */
    private val titleLazy by lazy { loadTitle() }

    private val translator get() = translations

    private fun loadTitle(): String {
        return DialogManager.translator.translateArgs("sg.ui.settings.developer_details")
    }

    /**
     * Created through the app component's factory and scoped to this fragment by viewModels.
     */
    private val viewModel: DeveloperDetailsViewModel by viewModels {
        ExApplication.appComponent().getViewModelFactory()
    }

    @Inject
    lateinit var buildInfoProvider: BuildInfoProvider

    override val analyticsName: String = "dev-details"

    override val name: String = "dev-details"

    override val contentLayoutRes = ResourceLayouts.DEVELOPER_DETAILS

    override val title: String get() = titleLazy

    override fun canNavigateBack() = super<BackPressHandler>.canNavigateBack()

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow pops this fragment off the parent back stack and reports the item
        // as handled. Every other item goes to the default handling.
        return if (item.itemId == android.R.id.home) {
            parentFragmentManager.popBackStack()
            true
        } else
            super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Injection has to come before bindViews, which reads the lateinit buildInfoProvider.
        // Reading it earlier would throw UninitializedPropertyAccessException.
        ExApplication.appComponent().inject(this)
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)

        // A long press on the scroll view opens the developer dialogs
        val longPressTouchHelper = LongPressTouchHelper {
            showDialogOnUi(this)
        }

        // Returning false passes every touch event on to the scroll view's own touch handling, so
        // it still scrolls while the long-press helper watches the same gestures.
        view.findViewById<NestedScrollView>(ViewIds.SCROLL_VIEW).setOnTouchListener { _, event ->
            longPressTouchHelper.onTouchEvent(event)
            false
        }
    }

    private fun bindViews(view: View) {
        view.findViewById<TextView>(ViewIds.PLAY_SERVICES_SUPPORT)?.apply {
            // The support notice shows only when Play Services is not available.
            isVisible = !isPlayServicesAvailable()
            setText(translator.translateArgs("sg.ui.device.play_services.support"))
        }

        val deviceInfo = view.findViewById<TextView>(ViewIds.DEVICE_INFO)?.apply {
            setTextOrHide(viewModel.getDeviceInfo())
        }

        view.findViewById<TextView>(ViewIds.EDITOR_CONTENT).text = viewModel.getEditorContent()
        view.findViewById<TextView>(ViewIds.HEAD_OFFICE_CONTENT).text = viewModel.getHeadOfficeContent()
        view.findViewById<TextView>(ViewIds.BUILD_INFO).text = buildInfoProvider.buildInfo

        view.findViewById<TextView>(ViewIds.PUBLISHER_LABEL).text = translator.translateArgs("sg.ui.about.publisher.label")
        view.findViewById<TextView>(ViewIds.HEAD_OFFICE_LABEL).text = translator.translateArgs("sg.ui.about.head_office.label")
        view.findViewById<TextView>(ViewIds.PLAY_SERVICES_SUPPORT).text = translator.translateArgs("sg.ui.device.play_services.support")
        // The environment label follows the device info view: it shows only when that view exists
        // and is still visible after setTextOrHide.
        view.findViewById<TextView>(ViewIds.ENVIRONMENT_LABEL)?.let {
            it.text = translator.translateArgs("sg.ui.about.environment.label")
            it.isVisible = deviceInfo?.isVisible == true
        }
        view.findViewById<MaterialButton>(ViewIds.LICENCES_BUTTON)?.apply {
            text = translator.translateArgs("sg.ui.about.licences.label")
            setOnClickListener {
                openLicenses()
            }
        }
    }

    private fun showDialogOnUi(fragment: DeveloperDetailsFragment) {
        (fragment.activity as? DialogHost)?.apply {
            DialogManager.showInputDialog(fragment.requireActivity()) {
                fragment.showDialog(this)
            }
        }
    }

    private fun showDialog(host: DialogHost) {
        DeveloperDialogs.create(host).show()
    }

    /**
     * Analytics is recorded before the licences page opens from the app's bundled assets.
     */
    private fun openLicenses() {
        viewModel.openLicenses()
        WebPageActivity.open(requireContext(), "file:///android_asset/licenses.html")
    }
}
