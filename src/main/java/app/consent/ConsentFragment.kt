/*
 * Shows a list of consents in a RecyclerView fed by the view model's LiveData, under a toolbar
 * with a translated title and a back button. Dependencies are injected at the start of
 * onViewCreated, before anything reads them. The host context serves as the navigator only between
 * attach and detach, so a close or a selection reaches it only while the fragment is attached. The
 * title's end margin is sized from the back button's width once the toolbar has a layout.
 * newInstance passes the back-button icon in through the arguments.
 */
package app.consent

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.ExApplication
import app.resources.colors.ColorIds
import app.config.ConfigSource
import consentlist.ConsentAdapter
import consentlist.ConsentItemType
import consentlist.ConsentListener
import app.toolbar.DividerDecoration
import dimens.DimenRes
import javax.inject.Inject
import kotlinx.coroutines.launch
import navigation.ConsentNavigator
import app.res.ResourceLayouts
import app.res.StyleIds
import app.res.ViewIds
import app.core.TranslationService
import tv.norvator.norvator_components.FontImageView
import views.applyStyle
import ui.setTouchable
import utils.ContextUtils

/**
 * Fragment listing the consents; selecting one is forwarded to the navigator.
 */
class ConsentFragment : Fragment(ResourceLayouts.fragment_consent), ConsentListener {

    private var back: FontImageView? = null
    private var title: AppCompatTextView? = null

    private val viewModel: ConsentViewModel by viewModels { ConsentViewModel.Factory }

    /**
     * The adapter gets this fragment as its ConsentListener, so a selected item reaches
     * onConsentSelected.
     */
    private val gdprAdapter = ConsentAdapter(this)

    @Inject
    lateinit var translator: TranslationService

    @Inject
    lateinit var flavorConstantsKt: ConfigSource

    private var navigator: ConsentNavigator? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The safe cast leaves navigator null if the host doesn't implement ConsentNavigator, and
        // the calls through it then do nothing.
        navigator = context as? ConsentNavigator
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so the fragment keeps no reference to a host it has left.
        navigator = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Must come before translator and flavorConstantsKt are read below, or the lateinit access
        // throws.
        ExApplication.appComponent.inject(this)
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<RecyclerView>(ViewIds.consent_list).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = gdprAdapter

            val divider = DividerDecoration(view.context).also { dd ->
                dd.excludedTypes.addAll(listOf(ConsentItemType::class.java))
                dd.dividerSize =
                    view.context.resources.getDimensionPixelSize(DimenRes.line_thick)
                dd.drawLastItem = true
            }

            addItemDecoration(divider)
        }


        title = view.findViewById(ViewIds.title)
        back = view.findViewById<FontImageView>(ViewIds.back)?.apply {
            contentDescription = translator.translate("sg.ui.action.close")
        }

        // translateAsync suspends, so the title text is set in a coroutine tied to the fragment's
        // lifecycle and appears when the translation returns.
        lifecycleScope.launch {
            title?.apply {
                text = translator.translateAsync("sg.ui.consent")
                if (flavorConstantsKt.isToolbarLogoAndTitleLeftAlignment) {
                    val params = layoutParams as? ViewGroup.MarginLayoutParams
                    params?.setMarginStart(
                        ContextUtils.getStartMargin(context)
                    )
                    layoutParams = params
                    this@ConsentFragment.title?.gravity = Gravity.START or Gravity.CENTER_VERTICAL
                    applyStyle(StyleIds.AppBarTitle)
                }
            }
        }

        // The icon comes from the string that newInstance stored under kBackButton; without it the
        // button keeps its layout icon.
        arguments?.getString(kBackButton)?.apply {
            back?.setIcon(this, color = ContextCompat.getColor(requireContext(), ColorIds.backButton))
        }

        back?.setOnClickListener { navigator?.close() }

        // The title margin depends on the back button's width, so wait for the first layout pass
        val parent = view.findViewById<ConstraintLayout>(ViewIds.toolbar)!!
        // Laid out with no pending request means the back button's width is already final.
        if (parent.isLaidOut && !parent.isLayoutRequested) {
            refreshTitleMargin()
        } else {
            parent.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // Removed first, so the margin is set only after the first layout change.
                    v.removeOnLayoutChangeListener(this)
                    refreshTitleMargin()
                }
            })
        }

        parent.setTouchable(true)

        // Observing with viewLifecycleOwner stops updates once the view is destroyed.
        viewModel.consents.observe(viewLifecycleOwner) {
            gdprAdapter.submitList(it)
        }
    }

    // Keeps the title clear of the back button by using its width as end margin
    private fun refreshTitleMargin() {
        val title = this.title ?: return
        // A hard cast, so this throws if the title's params aren't margin params.
        val params = title.layoutParams as ViewGroup.MarginLayoutParams
        // For example, a back button 48px wide gives the title a 48px end margin; with no back
        // button the margin keeps its old value.
        back?.let { params.marginEnd = it.width }
        // Assigning the params back requests a layout, which applies the new margin.
        title.layoutParams = params
    }

    override fun onConsentSelected(consentId: String) {
        navigator?.selectConsent(consentId)
    }

    companion object {
        private const val kBackButton = "backButton"

        /**
         * For example, newInstance(icon) stores icon under "backButton" for onViewCreated to read.
         */
        fun newInstance(backButton: String) : ConsentFragment {
            return ConsentFragment().apply {
                arguments = bundleOf(
                    kBackButton to backButton
                )
            }
        }

    }
}
