/*
 * A custom Toolbar that inflates its own layout, holding a normal and an edit-mode
 * ConstraintLayout. It fills a components container with text views for navigation components,
 * filters and a title, and fills an icons container with right-side component icons. Callers
 * configure it through setTopComponents, setFilter, setSecondFilter, setBackIcon, setTitle and
 * setAdditionalAction. Each of these adds or removes container children and may rewrite the normal
 * toolbar's ConstraintSet, choosing start-aligned or centered styling from the config's
 * left-alignment flag. Container margins are recomputed by updateComponentsMargins from measured
 * widths, so it is triggered from layout listeners. Labels are translated in coroutines on
 * lifecycle scopes.
 */
package app.norvator.tv.norvator.tvapi

import accessibility.AccessibilityHelper
import accessibility.AccessibilityRole
import app.analytics.AnalyticsEvents
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.core.widget.TextViewCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.ComponentLocation
import app.norvator.tv.norvator.model.tvapi.components.FilterComponent
import app.norvator.tv.norvator.model.tvapi.components.NavigationComponent
import app.config.ConfigSource
import app.config.isToolbarLogoAndTitleLeftAlignment
import app.config.isToolbarLogoForceCentered
import dimens.DimenRes
import design.IconRes
import app.toolbar.ToolbarIconBinder
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import lifecycle.lifecycleScope
import app.res.Drawables
import app.res.ResourceLayouts
import app.res.StyleIds
import res.ToggleDrawables
import app.res.ViewIds
import app.resources.colors.ColorIds
import app.dialogs.AnalyticsProvider
import app.core.TranslationService
import tv.norvator.norvator_components.ComponentDimens
import tv.norvator.norvator_components.FontImageView
import utils.ContextUtils
import utils.ResourceCompat
import views.ViewUtils
import java.lang.ref.WeakReference

class TopComponentToolbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : Toolbar(context, attrs, defStyleAttr) {

    /**
     * This getter asks the provider on every access and does not cache the instance.
     */
    private val amplitudeAnalytics: AnalyticsEvents
        get() = AnalyticsProvider.amplitude()
    /**
     * Text views built from these themed contexts pick up the menu-item or title style as their
     * base, before ViewUtils.applyStyle layers a start or center variant on top.
     */
    private val menuItemContext = ContextThemeWrapper(context, StyleIds.toolbar_menu_item)
    private val titleContext = ContextThemeWrapper(context, StyleIds.toolbar_title)

    /**
     * These three fields are filled by the injection in init, and bindViews and the alignment
     * checks read them right after it.
     */
    @Inject
    lateinit var translator: TranslationService

    @Inject
    lateinit var iconProvider: ToolbarIconBinder

    @Inject
    lateinit var flavorConstants: ConfigSource

    /**
     * This holds the title, the top component views and the filter views. Its child count drives
     * hasManyChildren, the first-child hiding and the home fallback in setTopComponents.
     */
    private var componentsContainer: LinearLayout? = null
    private var icons_container: LinearLayout? = null
    private var components_icon: FontImageView? = null
    private var back_icon: FontImageView? = null
    /**
     * This always points at the last view added by addTopComponentView. setTitle does not update
     * it.
     */
    var titleView: TextView? = null
    private var filterTextView: AppCompatTextView? = null
    /**
     * When this is non-null, setSecondFilter only retranslates its text and rebinds nothing.
     */
    var secondFilterTextView: AppCompatTextView? = null
    private var additionalActionTextView: AppCompatTextView? = null
    /**
     * The listener is kept so the next setAdditionalAction call can remove it before adding its
     * replacement, so at most one of these is attached to icons_container.
     */
    private var iconsLayoutChangeListener: View.OnLayoutChangeListener? = null

    // Invisible view used as the vertical constraint target for the icons container
    private var view_height_helper: View? = null
    /**
     * This tracks only the icon binding of the component with id "more". It is cancelled before
     * each rebind and on detach.
     */
    private var avatarJob: Job? = null
    /**
     * In bindViews, the edit toolbar's close button calls onSwitchMode with its default of true,
     * the check-all button calls onCheckAll, and the delete button calls onDeselectAll.
     */
    interface EditModeCallback {
        fun onSwitchMode(withEvent: Boolean = true)
        fun onDeselectAll()
        fun onCheckAll()
    }

    /**
     * Click listeners read this field when a click happens, so a callback set later by
     * setAdditionalAction still reaches buttons bound earlier.
     */
    private var editCallback: EditModeCallback? = null

    private var toolbarNormal: ConstraintLayout? = null
    private var toolbarEdit: ConstraintLayout? = null
    var toolbarCheckAllButton: FontImageView? = null
    var toolbarDeleteButton: FontImageView? = null

    /**
     * The order matters here: the layout must be inflated before bindViews looks views up, and
     * injection must run before the alignment flag is read and before bindViews calls the
     * translator. With left alignment both horizontal insets are equal; otherwise the left inset
     * is 0, so centered content can use the left edge.
     */
    init {
        inflate(context, ResourceLayouts.top_component_toolbar, this)
        if (!isInEditMode) ExApplication.component().inject(this)
        val horizontalInset = ContextUtils.contentInset(context)
        if (flavorConstants.isToolbarLogoAndTitleLeftAlignment()) {
            setContentInsetsAbsolute(horizontalInset, horizontalInset)
        } else {
            setContentInsetsAbsolute(0, horizontalInset)
        }
        bindViews()
    }

    /**
     * This listener removes itself on the first global layout, so each registration by
     * setAdditionalAction recomputes the margins only once.
     */
    private val onGlobalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            viewTreeObserver.removeOnGlobalLayoutListener(this)

            // The start margin is forced only in centered mode, where it balances the end margin.
            updateComponentsMargins(!flavorConstants.isToolbarLogoAndTitleLeftAlignment())
        }
    }

    /**
     * The current component is styled first. Then each TOP component becomes a text view, marked
     * as one of several when the list has more than one entry, and each TOP_RIGHT component
     * becomes an icon. Other locations are logged and skipped. Existing children are not removed,
     * so repeated calls append.
     */
    fun setTopComponents(
        currentComponent: NavigationComponent,
        topComponents: List<NavigationComponent>,
        onClick: WeakReference<((NavigationComponent, View) -> Unit)>,
        showLibraryFilterIcon: Boolean,
    ) {
        applyComponentStyle(currentComponent)

        for (component in topComponents) {
            when (component.location) {
                ComponentLocation.TOP -> addTopComponentView(component, onClick, false, topComponents.size > 1)
                ComponentLocation.TOP_RIGHT -> addTopRightComponent(component, onClick,)
                else -> Log.e(
                    TopComponentToolbar::class.simpleName,
                    "Received unsupported location ${component.location}"
                )
            }
        }

        // If no text view was added and the current component isn't "home", the current component
        // becomes the title. For example, a list holding only one TOP_RIGHT item with current
        // "movies" adds "movies", with the dropdown arrow when showLibraryFilterIcon is set.
        if ((componentsContainer?.childCount == 0) && (currentComponent.id != "home")) {
            addTopComponentView(currentComponent, onClick, showLibraryFilterIcon, false)
        }
    }

    /**
     * clearFilter also clears the second filter, so setting the first filter always drops both
     * before the new view is appended.
     */
    fun setFilter(currentFilterComponent: FilterComponent, onClick: (FilterComponent) -> Unit) {
        clearFilter()
        filterTextView = createFilterView(currentFilterComponent, onClick)
    }

    /**
     * A caller-supplied textView gets the translated text and click handler but is not added to
     * the container; only when it is null does createFilterView append a new view. A later call
     * with the second filter already set ignores both textView and onClick.
     */
    fun setSecondFilter(
        textView: AppCompatTextView?,
        currentDayFilterComponent: FilterComponent,
        onClick: (FilterComponent) -> Unit
    ) {
        if (secondFilterTextView != null) {
            updateSecondFilterText(currentDayFilterComponent)
            return
        }

        textView?.let {
            // The text is set on the view's own lifecycle scope; a null title falls back to an
            // empty string.
            it.lifecycleScope.launch {
                it.text = translator.translateAsync(currentDayFilterComponent.label) {
                    currentDayFilterComponent.title ?: ""
                }
            }
            it.setOnClickListener { onClick(currentDayFilterComponent) }
        }
        secondFilterTextView = textView ?: createFilterView(currentDayFilterComponent, onClick)
        // With three or more children the first child is hidden, for example top component, filter
        // and second filter.
        updateFirstChildVisibility()
    }

    /**
     * This runs on the toolbar's scope rather than the filter view's own.
     */
    private fun updateSecondFilterText(component: FilterComponent) {
        lifecycleScope.launch {
            secondFilterTextView?.text = translator.translateAsync(component.label) {
                component.title ?: ""
            }
        }
    }

    /**
     * This makes the components container visible and shows the back icon, using the fixed default
     * glyph and the backButton color when icon is null. The content description uses the close key
     * only when icon equals the one literal compared below; otherwise, including null, it uses the
     * back key.
     */
    fun setBackIcon(icon: String? = null, onClickListener: View.OnClickListener? = null) {
        componentsContainer?.visibility = View.VISIBLE

        back_icon?.apply {
            setIcon(icon ?: "e9c1", color = ContextCompat.getColor(context, ColorIds.backButton))
            scaleType = ImageView.ScaleType.CENTER
            visibility = View.VISIBLE
            setOnClickListener(onClickListener)

            // updateComponentsMargins reads the icon's width, which is only valid after layout. It
            // therefore runs now only when the icon is laid out with no pending layout; otherwise
            // it waits for the next layout pass.
            if (isLaidOut && !isLayoutRequested) {
                updateComponentsMargins(!flavorConstants.isToolbarLogoAndTitleLeftAlignment())
            } else {
                addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        view: View,
                        left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int,
                        oldLeft: Int,
                        oldTop: Int,
                        oldRight: Int,
                        oldBottom: Int,
                    ) {
                        // The listener detaches itself, so the margin update runs once per
                        // setBackIcon call.
                        view.removeOnLayoutChangeListener(this)
                        updateComponentsMargins(!flavorConstants.isToolbarLogoAndTitleLeftAlignment())
                    }
                })
            }

            contentDescription = if (icon == "e9c8") {
                translator.translateArgs("sg.ui.action.close")
            } else {
                translator.translateArgs("sg.ui.action.back")
            }
        }
    }

    /**
     * The label is stored in the tag so applyTranslations can retranslate later. Clicks go through
     * a weak reference, so once the callback is collected the click does nothing.
     */
    private fun addTopComponentView(
        navigationComponent: NavigationComponent,
        onClick: WeakReference<((NavigationComponent, View) -> Unit)>? = null,
        showLibraryFilterIcon: Boolean = false,
        multipleTopComponents: Boolean = false,
    ) {
        val textView = AppCompatTextView(menuItemContext)
        setFilterLayoutParams(textView, false)

        ViewUtils.setViewIdentifier(textView, navigationComponent.id)
        textView.tag = navigationComponent.label
        textView.lifecycleScope.launch {
            textView.text = translator.translateAsync(navigationComponent.label) {
                navigationComponent.title
            }
        }

        if (showLibraryFilterIcon) {
            addFilterIcon(textView)
        }

        textView.setOnClickListener { onClick?.get()?.invoke(navigationComponent, textView) }

        // The text is start-anchored only for a single component without the filter arrow in
        // left-aligned mode. Any other case falls through to the centered, autosized style.
        if (flavorConstants.isToolbarLogoAndTitleLeftAlignment() && !multipleTopComponents && !showLibraryFilterIcon) {
            // Anchor the component's text between the back button and the right icons
            val newConstraintSet = ConstraintSet()
            newConstraintSet.clone(toolbarNormal)

            val componentsId = componentsContainer?.id
            val backIconId = back_icon?.id
            val rightIconsId = icons_container?.id
            if (componentsId != null && backIconId != null && rightIconsId != null) {
                newConstraintSet.clear(componentsId, ConstraintSet.START)
                newConstraintSet.clear(componentsId, ConstraintSet.END)
                newConstraintSet.connect(componentsId, ConstraintSet.START, backIconId, ConstraintSet.END)
                newConstraintSet.connect(componentsId, ConstraintSet.END, rightIconsId, ConstraintSet.START)
                newConstraintSet.applyTo(toolbarNormal)

                // MATCH_PARENT width lets the start-aligned text fill the span between the back
                // icon and the right icons.
                textView.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                ViewUtils.applyStyle(textView, StyleIds.toolbar_menu_item_start)
                textView.gravity = Gravity.START or Gravity.CENTER_VERTICAL
                textView.maxLines = 1
            }
        } else {
            ViewUtils.applyStyle(textView, StyleIds.toolbar_menu_item_center)
            textView.gravity = Gravity.CENTER

            // Autosizing shrinks the single line between the min and max dimensions in 2-pixel
            // steps, since the unit is pixels.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                textView,
                textView.resources.getDimensionPixelSize(DimenRes.toolbar_text_min_size),
                textView.resources.getDimensionPixelSize(DimenRes.toolbar_text_max_size),
                2,
                TypedValue.COMPLEX_UNIT_PX
            )
            textView.maxLines = 1
        }

        componentsContainer?.let { ViewUtils.addChild(it, textView) }
        this.titleView = textView

        // This excludes the text view from accessibility services.
        textView.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
    }

    /**
     * Each TOP_RIGHT component gets its own inflated frame inside icons_container, which is made
     * visible. The frame is the click target and button, while the inner icon receives the content
     * description and the bound image.
     */
    private fun addTopRightComponent(
        component: NavigationComponent,
        onClick: WeakReference<((NavigationComponent, View) -> Unit)>
    ) {
        icons_container?.visibility = View.VISIBLE

        val flRoot = ViewUtils.inflate(
            this,
            ResourceLayouts.top_right_component
        ) as FrameLayout

        val icon = flRoot.findViewById<FontImageView>(ViewIds.icon)
        val secondIcon = flRoot.findViewById<FontImageView>(ViewIds.second_icon)

        // The inner icon, not the frame, is passed to the callback as the anchor view.
        flRoot.setOnClickListener { onTopRightComponentClick(onClick, component, icon) }
        icons_container?.addView(flRoot)
        AccessibilityHelper.setRole(flRoot, AccessibilityRole.BUTTON)
        icon.contentDescription = translator.translateArgs("sg.ui.tooltip.options.playback.open")
        icon.lifecycleScope.launch {
            loadComponentIcon(icon, secondIcon, component, flRoot)
        }
    }

    /**
     * The filter view is appended to the components container with the dropdown arrow and the
     * button role. Its label goes into the tag so applyTranslations can retranslate it.
     */
    private fun createFilterView(filterComponent: FilterComponent, onClick: (FilterComponent) -> Unit): AppCompatTextView {
        val textView = AppCompatTextView(menuItemContext)
        AccessibilityHelper.setRole(textView, AccessibilityRole.BUTTON)
        setFilterLayoutParams(textView, true)
        addFilterIcon(textView)
        textView.tag = filterComponent.label
        textView.lifecycleScope.launch {
            textView.text = translator.translateAsync(filterComponent.label) {
                filterComponent.title ?: ""
            }
        }
        textView.setOnClickListener { onClick(filterComponent) }
        if (flavorConstants.isToolbarLogoAndTitleLeftAlignment()) {
            ViewUtils.applyStyle(textView, StyleIds.toolbar_menu_item_start)
        } else {
            ViewUtils.applyStyle(textView, StyleIds.toolbar_menu_item_center)
        }
        componentsContainer?.let { ViewUtils.addChild(it, textView) }
        return textView
    }

    /**
     * Both kinds get wrap-width, full-height params. Only filters are forced to one line with an
     * end ellipsis; addTopComponentView may replace these params afterwards.
     */
    private fun setFilterLayoutParams(textView: TextView, isFilterComponent: Boolean) {
        textView.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        if (isFilterComponent) {
            textView.setSingleLine()
            textView.ellipsize = TextUtils.TruncateAt.END
        }
    }

    /**
     * For "more", the previous job is cancelled so only the newest binding writes into the views,
     * and the job is kept so detach can cancel it. Other components get a fixed icon height first,
     * and their launches aren't tracked.
     */
    private fun loadComponentIcon(icon: ImageView, secondIcon: ImageView, component: NavigationComponent, rootView: FrameLayout) {
        if (component.id == "more") {
            // Cancel the previous avatar load before starting a new one
            avatarJob?.cancel()
            avatarJob = lifecycleScope.launch {
                iconProvider.bindNavigationIcons(icon, component, secondIcon, componentViewGroup = rootView, calledFromToolbarSetup = true)
            }
            return
        }

        icon.layoutParams.height = resources.getDimensionPixelSize(ComponentDimens.top_right_icon_height)
        lifecycleScope.launch {
            iconProvider.bindComponentIcon(icon, component, componentViewGroup = rootView)
        }
    }

    /**
     * The arrow is set as the end (right) compound drawable at its intrinsic size.
     */
    private fun addFilterIcon(textView: TextView) {
        textView.setCompoundDrawablesWithIntrinsicBounds(
            null, null,
            VectorDrawableCompat.create(
                textView.resources,
                IconRes.ic_dropdown_arrow,
                null
            ), null
        )
    }

    /**
     * Home and TOP components show the components icon, use the toolbar background, and pin
     * icons_container to the invisible helper. Padding then becomes guide-specific for "tvguide",
     * for example top 0 and bottom toolbar_guide_padding_bottom, or the toolbar top and bottom
     * padding otherwise. Any other component keeps toolbar_action_padding on both sides and pins
     * icons_container to the components container.
     */
    private fun applyComponentStyle(currentComponent: NavigationComponent) {
        // Vertical padding of the additional action depends on the current component
        var paddingBottom = resources.getDimensionPixelSize(ComponentDimens.toolbar_action_padding)
        var paddingTop = paddingBottom
        if (currentComponent.id == "home" || currentComponent.location == ComponentLocation.TOP) {
            if (flavorConstants.isToolbarLogoAndTitleLeftAlignment() && !flavorConstants.isToolbarLogoForceCentered()) {
                // In left-aligned, non-forced-centered mode the icon is moved to the parent's
                // top-start with a start margin. The also block runs only when components_icon
                // exists, since apply on null yields null.
                components_icon?.apply {
                    ViewUtils.setHeight(
                        this,
                        resources.getDimensionPixelSize(ComponentDimens.components_icon_height)
                    )
                    adjustViewBounds = true
                }?.also {
                    val constraintSet = ConstraintSet()
                    constraintSet.clone(toolbarNormal)
                    constraintSet.clear(it.id, ConstraintSet.START)
                    constraintSet.clear(it.id, ConstraintSet.END)
                    constraintSet.connect(
                        it.id,
                        ConstraintSet.START,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.START
                    )
                    constraintSet.connect(
                        it.id,
                        ConstraintSet.TOP,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.TOP
                    )
                    context?.let { context ->
                        context.resources?.let { resources ->
                            components_icon?.apply {
                                constraintSet.setMargin(
                                    id,
                                    ConstraintSet.START,
                                    resources.getDimensionPixelSize(ComponentDimens.components_icon_margin_start)
                                )
                            }
                        }
                    }
                    constraintSet.applyTo(toolbarNormal)
                }
            }
            background = AppCompatResources.getDrawable(context, Drawables.toolbar_background)
            constrainToHelper()
            components_icon?.visibility = View.VISIBLE
            // INVISIBLE keeps the helper's space, which the constraints to it rely on.
            view_height_helper?.visibility = View.INVISIBLE
            if (currentComponent.id == "tvguide") {
                paddingBottom = resources.getDimensionPixelSize(ComponentDimens.toolbar_guide_padding_bottom)
                paddingTop = 0
            } else {
                paddingTop = resources.getDimensionPixelSize(DimenRes.toolbar_padding_top)
                paddingBottom = resources.getDimensionPixelSize(DimenRes.toolbar_padding_bottom)
            }
        } else {
            constrainToComponents()
        }
        additionalActionTextView?.setPadding(0, paddingTop, 0, paddingBottom)
    }

    /**
     * This looks up every child once after inflation; all other members use these cached
     * references.
     */
    private fun bindViews() {
        additionalActionTextView = findViewById(ViewIds.additional_action)
        toolbarNormal = findViewById(ViewIds.toolbar_normal)
        toolbarEdit = findViewById(ViewIds.toolbar_edit)
        toolbarEdit?.apply {
            findViewById<FontImageView>(ViewIds.toolbar_edit_close)?.apply {
                setOnClickListener { editCallback?.onSwitchMode() }
                contentDescription =
                    translator.translateArgs("sg.ui.tooltip.checkbox.close_edit")
            }
        }
        toolbarCheckAllButton =
            toolbarEdit?.findViewById<FontImageView>(ViewIds.toolbar_check_all)?.apply {
                setOnClickListener { editCallback?.onCheckAll() }
                contentDescription =
                    translator.translateArgs("sg.ui.tooltip.checkbox.all_select")
            }
        toolbarDeleteButton =
            toolbarEdit?.findViewById<FontImageView>(ViewIds.toolbar_delete)?.apply {
                setOnClickListener { editCallback?.onDeselectAll() }
                contentDescription =
                    translator.translateArgs("sg.ui.tooltip.checkbox.all_deselect")
            }
        componentsContainer = findViewById(ViewIds.components_container)
        icons_container = findViewById(ViewIds.icons_container)
        back_icon = findViewById(ViewIds.back_icon)
        components_icon = findViewById<FontImageView>(ViewIds.components_icon)?.apply {
            ViewUtils.resetLayout(this)
        }
        view_height_helper = findViewById(ViewIds.view_height_helper)
    }

    /**
     * Analytics is tracked even when the weakly held callback is gone.
     */
    private fun onTopRightComponentClick(
        reference: WeakReference<((NavigationComponent, View) -> Unit)>?,
        component: NavigationComponent,
        view: FontImageView,
    ) {
        reference?.get()?.invoke(component, view)
        amplitudeAnalytics.trackNavigation(component.id, ContextUtils.contextInfo(context))
    }

    /**
     * This pins icons_container's top and bottom to the target and its end to the parent. With a
     * height of 0, meaning match constraints, the container spans the target's vertical extent. A
     * null target leaves the constraints unchanged.
     */
    private fun constrainToTarget(target: View?) {
        if (target == null) return
        val targetId = target.id
        val newConstraintSet = ConstraintSet()
        newConstraintSet.clone(toolbarNormal)

        newConstraintSet.clear(ViewIds.icons_container, ConstraintSet.TOP)
        newConstraintSet.clear(ViewIds.icons_container, ConstraintSet.BOTTOM)
        newConstraintSet.connect(
            ViewIds.icons_container,
            ConstraintSet.TOP,
            targetId,
            ConstraintSet.TOP
        )
        newConstraintSet.connect(
            ViewIds.icons_container,
            ConstraintSet.BOTTOM,
            targetId,
            ConstraintSet.BOTTOM
        )
        newConstraintSet.connect(
            ViewIds.icons_container,
            ConstraintSet.END,
            ConstraintSet.PARENT_ID,
            ConstraintSet.END
        )
        newConstraintSet.constrainHeight(ViewIds.icons_container, 0)
        newConstraintSet.applyTo(toolbarNormal)
    }

    /**
     * The second filter is cleared first. When no first filter exists, the return leaves the
     * method, and the field is null already.
     */
    private fun clearFilter() {
        clearSecondFilter()
        componentsContainer?.apply { ViewUtils.removeChild(this, filterTextView ?: return) }
        filterTextView = null
    }

    /**
     * Each call stores the edit callback, sets the translated text, role, color and listener, and
     * makes the action visible. It then registers the one-shot global layout listener. The color
     * defaults to titleColor.
     */
    fun setAdditionalAction(
        translationKey: String,
        textColor: Int? = null,
        callback: EditModeCallback? = null,
        onClickListener: View.OnClickListener,
    ) {
        editCallback = callback
        additionalActionTextView?.apply {
            val additionalActionCDString = translator.translateArgs(
                translationKey
            )
            text = additionalActionCDString
            AccessibilityHelper.setRoleWithText(
                this,
                additionalActionCDString,
                AccessibilityRole.BUTTON
            )
            setTextColor(ContextUtils.getColor(context, textColor ?: ColorIds.titleColor))
            // View.setOnClickListener also makes the view clickable, so this undoes a
            // disableAdditionalAction click block but not its 0.5 alpha.
            setOnClickListener(onClickListener)
            visibility = View.VISIBLE
            viewTreeObserver.addOnGlobalLayoutListener(onGlobalLayoutListener)
        }
        // Each call replaces the listener of the call before. On every layout of the icons
        // container, it resets the action's end margin to 0 before recomputing the container margins.
        icons_container?.removeOnLayoutChangeListener(iconsLayoutChangeListener)
        iconsLayoutChangeListener = View.OnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            additionalActionTextView?.apply {
                val layoutParams = layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.marginEnd = 0
                updateComponentsMargins(!flavorConstants.isToolbarLogoAndTitleLeftAlignment())
                setLayoutParams(layoutParams)
            }
        }
        icons_container?.addOnLayoutChangeListener(iconsLayoutChangeListener)
    }

    private fun constrainToComponents() {
        constrainToTarget(componentsContainer)
    }

    private fun constrainToHelper() {
        constrainToTarget(view_height_helper)
    }

    /**
     * For example, an action 120 px wide with no end margin plus an icons container 96 px wide
     * gives 216. Against a 48 px back icon the larger value, 216, becomes the end margin, and the
     * start margin too when the condition below holds. With no back icon both are 0. An existing
     * icons container's width wins over the margin fallback, even when it is 0 before layout.
     */
    private fun updateComponentsMargins(withStart: Boolean) {
        // Reserve room for the widest content on the sides of the components container
        val additionalActionWidth =
            additionalActionTextView?.let { it.width + ((it.layoutParams as? ViewGroup.MarginLayoutParams)?.marginEnd ?: 0) }
                ?: 0
        val addedMargin =
            icons_container?.width
                ?: (componentsContainer?.layoutParams as? ViewGroup.MarginLayoutParams)
                    ?.marginEnd
                ?: 0
        val additionalMargin = back_icon?.let { it.width.coerceAtLeast(additionalActionWidth + addedMargin) } ?: 0
        componentsContainer?.apply {
            val layoutParams = layoutParams as ViewGroup.MarginLayoutParams
            // The start margin is also set when the back icon is hidden and the action is visible,
            // so the components stay clear of the action.
            if (withStart ||
                (back_icon?.let { it.visibility != View.VISIBLE } == true && additionalActionTextView?.visibility == View.VISIBLE)
            ) {
                layoutParams.marginStart = additionalMargin
            }
            layoutParams.marginEnd = additionalMargin
            setLayoutParams(layoutParams)
        }
    }

    /**
     * This only drops the listener; the icon stays visible.
     */
    fun clearBackAction() {
        back_icon?.apply { setOnClickListener(null) }
    }

    fun setActionBack(onClickListener: View.OnClickListener) {
        back_icon?.apply { setOnClickListener(onClickListener) }
    }

    fun clearComponentsIconAction() {
        components_icon?.apply { setOnClickListener(null) }
    }

    fun setComponentsIconClickListener(onClickListener: View.OnClickListener) {
        components_icon?.apply { setOnClickListener(onClickListener) }
    }

    /**
     * The kids drawable is used only when a current member is found with kids set to true; a null
     * member gives the default drawable.
     */
    fun updateKidsIcon() {
        lifecycleScope.launch {
            val isKidsMode = iconProvider.findCurrentMember()?.kids == true
            components_icon?.setImageDrawable(
                ResourceCompat.getDrawable(
                    context,
                    if (isKidsMode) ToggleDrawables.components_icon_kids else ToggleDrawables.components_icon_default
                )
            )
        }
    }

    /**
     * Visibility is left as is; only clicks are blocked and the view is dimmed.
     */
    fun disableAdditionalAction() {
        additionalActionTextView?.apply {
            isClickable = false
            alpha = 0.5f
        }
    }

    fun enableAdditionalAction() {
        additionalActionTextView?.apply {
            isClickable = true
            alpha = 1.0f
        }
    }

    fun hideAdditionalAction() {
        additionalActionTextView?.apply {
            visibility = View.GONE
        }
    }

    fun hideBackIcon() {
        back_icon?.apply {
            visibility = View.GONE
        }
    }

    /**
     * GONE removes the other layout from measurement, so only one mode occupies the toolbar.
     */
    fun showEditMode() {
        toolbarEdit?.visibility = View.VISIBLE
        toolbarNormal?.visibility = View.GONE
    }

    fun showNormalMode() {
        toolbarNormal?.visibility = View.VISIBLE
        toolbarEdit?.visibility = View.GONE
    }

    /**
     * For example, title, filter and second filter make 3 children, which is true; 2 children is
     * false.
     */
    fun hasManyChildren() = (componentsContainer?.childCount ?: 0) > 2

    /**
     * The passed translator replaces the injected one for all later calls. Only container children
     * that are TextViews with a String tag are retranslated, keyed by that tag. A caller-supplied
     * second filter view outside the container is not touched.
     */
    fun applyTranslations(translator: TranslationService) {
        this.translator = translator
        lifecycleScope.launch {
            componentsContainer?.children?.forEach { view ->
                if (view is TextView && view.tag is String) {
                    view.text = translator.translateArrayAsync(view.tag.toString())
                }
            }
        }
    }

    /**
     * When no second filter exists, the return inside apply leaves this method early, so the
     * additional action stays visible and the first child's visibility is unchanged.
     */
    fun clearSecondFilter() {
        componentsContainer?.apply { ViewUtils.removeChild(this, secondFilterTextView ?: return) }
        secondFilterTextView = null
        additionalActionTextView?.visibility = View.GONE
        updateFirstChildVisibility()
    }

    /**
     * The first child is hidden only while hasManyChildren holds, and is shown again once the
     * count drops to two or fewer.
     */
    private fun updateFirstChildVisibility() {
        componentsContainer?.apply {
            if (childCount > 0) {
                getChildAt(0)?.visibility = if (hasManyChildren()) View.GONE else View.VISIBLE
            }
        }
    }

    /**
     * The avatar job is cancelled explicitly; the other launches rely on their lifecycle scopes.
     */
    override fun onDetachedFromWindow() {
        viewTreeObserver.removeOnGlobalLayoutListener(onGlobalLayoutListener)
        avatarJob?.cancel()
        avatarJob = null
        super.onDetachedFromWindow()
    }

    /**
     * The resource is resolved and routed through the CharSequence overload below.
     */
    override fun setTitle(stringRes: Int) {
        title = context.getString(stringRes)
    }

    /**
     * This replaces Toolbar's own title handling without calling super and removes every container
     * child, including filters and top components. The filterTextView and secondFilterTextView
     * fields are not reset here.
     */
    override fun setTitle(title: CharSequence?) {
        componentsContainer?.apply {
            removeAllViews()
        }

        val textView = AppCompatTextView(titleContext).apply textView@{
            tag = title
            // The title itself is the translation key; a null title passes a single-space key.
            text = translator.translateArgs(title?.toString() ?: " ")
            AccessibilityHelper.setHeading(this, AccessibilityRole.TEXT, true)
            if (flavorConstants.isToolbarLogoAndTitleLeftAlignment()) {
                if (toolbarNormal != null && componentsContainer != null && back_icon != null) {
                    val constraintSet = ConstraintSet()
                    constraintSet.clone(toolbarNormal)
                    // These return@textView exits leave only the apply block, so the view is still
                    // added below.
                    constraintSet.clear(
                        componentsContainer?.id ?: return@textView,
                        ConstraintSet.START
                    )
                    constraintSet.connect(
                        componentsContainer?.id ?: return@textView,
                        ConstraintSet.START,
                        back_icon?.id ?: return@textView,
                        ConstraintSet.END
                    )
                    constraintSet.applyTo(toolbarNormal)
                    val layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )

                    setSingleLine()
                    // The start margin comes from the shared context helper, so the title lines up
                    // with other start-aligned content.
                    layoutParams.marginStart =
                        ContextUtils.startMargin(context)
                    ellipsize = TextUtils.TruncateAt.END
                    setLayoutParams(layoutParams)
                }
                componentsContainer?.gravity = Gravity.START or Gravity.CENTER_VERTICAL
                ViewUtils.applyStyle(this, StyleIds.toolbar_title_start)
            } else {
                // In centered mode the container's gravity is left unchanged, and the title wraps
                // its content on one ellipsized line.
                val layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )

                setSingleLine()
                ellipsize = TextUtils.TruncateAt.END
                setLayoutParams(layoutParams)
                ViewUtils.applyStyle(this, StyleIds.toolbar_title)
            }
        }

        componentsContainer?.let { ViewUtils.addChild(it, textView) }
    }

}
