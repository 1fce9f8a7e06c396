/*
 * Binds toolbar navigation entries onto ImageViews as tinted font icons, a cast button, member
 * avatars or an inbox badge. Badges live in badgeDrawableMap, keyed by the component's
 * idAndLocation. A collector started in init pushes every _badgeEvent count into all stored
 * badges. bindNavigationIcons re-renders the avatar or icon each time the members-enabled source
 * or the active member id emits, then rebinds the inbox badge when a middle inbox exists.
 * bindCastIcon wires one shared CastIconAnimator to the cast state flow in the caller's scope and
 * clears the animator's listener when the caller's job completes.
 */
package app.toolbar

import kotlinx.coroutines.flow.MutableStateFlow
import android.app.Application
import android.content.res.ColorStateList
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.LiveData
import androidx.lifecycle.asFlow
import animation.CastIconAnimator
import app.norvator.tv.norvator.model.tvapi.ComponentLocation
import app.norvator.tv.norvator.model.tvapi.ComponentType
import app.norvator.tv.norvator.model.tvapi.Member
import app.norvator.tv.norvator.model.tvapi.components.NavigationComponent
import app.norvator.tv.norvator.model.tvapi.data
import cast.CastState
import app.resources.colors.ColorIds
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.google.android.material.badge.BadgeDrawable
import com.google.android.material.badge.BadgeUtils
import concurrency.currentJob
import concurrency.currentScope
import app.config.ConfigSource
import app.core.Members
import app.core.TranslationService
import app.zenvoto.EmarsysHelper
import images.ImageRequest
import imageloading.ScaleTransform
import images.loadImage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch
import members.MembersEnabledSource
import app.settings.store.UserPreferences
import dimens.DimenRes
import app.res.Drawables
import tv.norvator.norvator_components.Dimens
import tv.norvator.norvator_components.fontDrawable
import ui.clearImage
import ui.setPadding
import ui.setPaddingValues
import util.isRequestDestroyed

class ToolbarIconBinder(
    private val scope: CoroutineScope,
    private val memberDataAccess: Members,
    private val sharedPrefs: UserPreferences,
    private val areMembersEnabled: MembersEnabledSource,
    private val castState: LiveData<CastState>,
    private val translator: TranslationService,
    private val flavorConstants: ConfigSource,
    private val emarsysHelper: EmarsysHelper,
    private val _badgeEvent: MutableStateFlow<Int>,
    private val application: Application
) {
    /**
     * Shared by every bindCastIcon call, and each call replaces the listener, so only the most
     * recently bound view follows cast state.
     */
    private val castIconAnimator = CastIconAnimator()

    /**
     * Holds the badge currently attached for each component key, so a rebind can detach it first,
     * and the init collector can update all of them.
     */
    private val badgeDrawableMap = HashMap<String, BadgeDrawable>()

    init {
        // Runs for the life of scope. Each count updates every stored badge: 3 shows "3", while 0
        // or a negative count hides the badge.
        scope.launch {
            _badgeEvent.collect { newCount ->
                badgeDrawableMap.entries.forEach {
                    val badge = it.value
                    badge.isVisible = newCount > 0
                    badge.number = newCount
                }
            }
        }
    }

    /**
     * The inbox component gets its icon at toolbar height plus a badge. A CAST main component gets
     * the cast button. Any other component gets only its font icon, and nothing is drawn when icon
     * is null.
     */
    suspend fun bindComponentIcon(
        iconView: ImageView,
        component: NavigationComponent,
        iconViewTint: ColorStateList? = null,
        componentViewGroup: FrameLayout? = null
    ): Unit = with(component) {
        // Runs before every branch, so each binding starts from a cleared view.
        iconView.clearImage()

        when {
            id == "inbox" -> {
                icon?.let {
                    iconView.applyIcon(iconCode = it, tint = iconViewTint)
                    iconView.layoutParams.height = application.resources.getDimensionPixelSize(Dimens.toolbarIconHeight)
                }
                bindBadge(component.idAndLocation, iconView, componentViewGroup)
                return
            }

            mainComponent.type == ComponentType.CAST -> {
                iconView.tag = ComponentType.CAST
                // Keeps the enclosing frame's visibility equal to the icon's, so hiding the cast
                // icon also hides its container.
                bindCastIcon(iconView, tint = iconViewTint, onVisibilityChange = { componentViewGroup.toggleFrameVisibility(iconView) })
            }

            else -> {
                icon?.let { iconView.applyIcon(iconCode = it, tint = iconViewTint) }
            }
        }
    }

    /**
     * The drawable is tinted with the given list, which may be null.
     */
    private fun ImageView.applyIcon(iconCode: String, tint: ColorStateList?) {
        val drawable = fontDrawable(context, iconCode) { setTint(tint) }
        setImageDrawable(drawable)
    }

    /**
     * Does nothing on a null view. The "kids" drawable is looked up by name at runtime, and the
     * indicator is hidden when the lookup returns 0.
     */
    private fun ImageView?.showKidsIndicator() {
        this?.let {
            val padding = it.context.resources.getDimensionPixelSize(Dimens.kidsIndicatorPadding)
            it.setPaddingValues(bottom = padding, right = padding)
            val resource = it.context.resources.getIdentifier("kids", "drawable", it.context.packageName)
            it.visibility = if (resource != 0) View.VISIBLE else View.GONE
            it.setImageResource(resource)
        }
    }

    suspend fun bindCastIcon(imageView: ImageView, tint: ColorStateList? = null, onVisibilityChange: () -> Unit = {}) {
        // With casting disabled, no content description, listener or collector is set up.
        if (!sharedPrefs.isCastingEnabled) return

        imageView.contentDescription = translator.translateArgs("sg.ui.tooltip.casting_button")

        // A null iconCode means the icon should be hidden. The view goes GONE and the frame is
        // toggled, but no drawable is applied.
        castIconAnimator.setListener { iconCode ->
            val iconVisible = iconCode != null
            imageView.visibility = if (iconVisible) View.VISIBLE else View.GONE
            onVisibilityChange()
            if (iconCode != null) {
                imageView.applyIcon(iconCode, tint)
                imageView.layoutParams.height = application.resources.getDimensionPixelSize(Dimens.toolbarIconHeight)
            }
        }

        // Every cast state is handed to the animator, which then calls the listener above.
        castState.asFlow().onEach { castState ->
            castIconAnimator.update(castState)

            // The flag is written before the prompt is shown, so the prompt appears at most once
            // across all later emissions and bindings.
            if (castState.isCastingAvailable && !sharedPrefs.isCastPromptShown) {
                sharedPrefs.isCastPromptShown = true

                Feature.create("chromecast", translator, flavorConstants, imageView).show()
            }
        }.launchIn(currentScope())

        // When the calling job ends, the listener is removed so the animator stops calling into
        // this view.
        currentJob().invokeOnCompletion {
            castIconAnimator.setListener(null)
        }
    }

    /**
     * Reads the count once, treating null as 0, and does nothing without a frame. The badge is
     * built on the next global layout pass, and the listener removes itself, so each call builds
     * one badge.
     */
    suspend fun bindBadge(
        componentIdAndLocation: String,
        imageView: ImageView,
        frameLayout: FrameLayout?
    ) {
        val badgeCount = emarsysHelper.getBadgeCount() ?: 0
        if (frameLayout != null) {
            imageView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    val badgeDrawable = BadgeDrawable.create(imageView.context)
                    badgeDrawable.number = badgeCount
                    badgeDrawable.maxCharacterCount = 2
                    badgeDrawable.verticalOffset = 25
                    badgeDrawable.badgeTextColor = ContextCompat.getColor(imageView.context, ColorIds.titleColor)
                    // Two-digit counts get more room. For 12, the offset is 35 and the right
                    // padding is 10; for 5, they are 25 and 5. maxCharacterCount of 2 caps the
                    // text length.
                    badgeDrawable.horizontalOffset = if (badgeCount > 9) 35 else 25
                    badgeDrawable.backgroundColor = ContextCompat.getColor(imageView.context, ColorIds.red)
                    // Detaching the badge stored under the same key keeps repeated binds from
                    // stacking badges on one view.
                    badgeDrawableMap[componentIdAndLocation]?.let { BadgeUtils.detachBadgeDrawable(it, imageView, frameLayout) }
                    badgeDrawableMap[componentIdAndLocation] = badgeDrawable
                    // Counts below 1 attach a hidden badge, which a later _badgeEvent emission can
                    // make visible.
                    if (badgeCount < 1) badgeDrawable.isVisible = false
                    BadgeUtils.attachBadgeDrawable(badgeDrawable, imageView, frameLayout)
                    val padding = if (badgeCount > 9) 10 else 5
                    imageView.setPaddingValues(right = padding)
                    imageView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            })
        }
    }

    /**
     * A null stored id also yields null, through findMember.
     */
    suspend fun findCurrentMember(): Member? {
        val selectedMemberId = sharedPrefs.activeMemberId

        // "-1" means that no member is selected
        return if (selectedMemberId == "-1") null
        else findMember(selectedMemberId)
    }

    /**
     * Fetches the full member list on each call and matches by id. A null id, missing data or no
     * match gives null.
     */
    private suspend fun findMember(memberId: String?): Member? = memberId?.let {
        memberDataAccess.fetchMembers().data?.find { it.id == memberId }
    }

    /**
     * Toolbar setup first forces the toolbar icon height and avatar-size padding, which loadAvatar
     * then skips re-applying.
     */
    private suspend fun setupToolbarAvatar(
        iconView: ImageView,
        kidsIndicator: ImageView?,
        showAvatarBorder: Boolean = false,
        tint: ColorStateList? = null,
        calledFromToolbarSetup: Boolean = false,
        memberId: String? = null,
    ) {
        if (calledFromToolbarSetup) {
            iconView.layoutParams.height = application.resources.getDimensionPixelSize(Dimens.toolbarIconHeight)
            iconView.setPadding(iconView.context.resources.getDimensionPixelSize(DimenRes.avatarSize))
        }
        iconView.loadAvatar(kidsIndicator, showAvatarBorder, tint, memberId, calledFromToolbarSetup)
    }

    private suspend fun ImageView.loadAvatar(
        kidsIndicator: ImageView?,
        showAvatarBorder: Boolean,
        tint: ColorStateList?,
        memberId: String?,
        calledFromToolbarSetup: Boolean
    ) {
        val member = findMember(memberId)
        // falls back to a font icon code when the member has no avatar
        val avatarU = member?.icon?.url ?: "e9ea"

        // Checked after the suspending member lookup, so nothing is drawn if isRequestDestroyed
        // reports true by then.
        if (context.isRequestDestroyed()) return

        // The border draws a tinted avatar background. Otherwise avatar-size padding is applied,
        // unless setupToolbarAvatar already set it.
        if (showAvatarBorder) {
            setBackgroundResource(Drawables.avatarBackground)
            background?.setTintList(tint)
        } else if (!calledFromToolbarSetup) {
            setPadding(context.resources.getDimensionPixelSize(DimenRes.avatarSize))
        }

        // A member id loads the member's icon URL, or the fallback value, through the image loader
        // with crop transforms. Without an id, member is null, so the fallback value is always
        // drawn as a black-tinted font icon on the avatar background.
        if (memberId != null) {
            loadImage(avatarU) {
                transform(showAvatarBorder)
            }

        } else {
            if (calledFromToolbarSetup) {
                // In toolbar setup, the view becomes a square of avatarSize pixels on each side,
                // and a re-layout is requested so the new size takes effect.
                val avatarSize = context.resources.getDimensionPixelSize(DimenRes.avatarSize)
                layoutParams = layoutParams.apply {
                    width = avatarSize
                    height = avatarSize
                }
                requestLayout()
            }

            setBackgroundResource(Drawables.avatarBackground)
            isSelected = true
            applyIcon(avatarU, ContextCompat.getColorStateList(context, ColorIds.black))
        }

        // The indicator shows for a kids member and hides for any other.
        if (member?.kids == true) {
            kidsIndicator.showKidsIndicator()
        } else {
            kidsIndicator?.visibility = View.GONE
        }
    }

    /**
     * Suspends until cancelled. transformLatest restarts the member-id subscription on each
     * members-enabled emission and ignores that emission's value. The "-1" branches read
     * isMembersEnabled from preferences: enabled gives the default avatar, disabled gives the
     * component's icon, and any other id gives that member's avatar.
     */
    suspend fun bindNavigationIcons(
        iconView: ImageView,
        component: NavigationComponent,
        kidsIndicator: ImageView? = null,
        showAvatarBorder: Boolean = false,
        tint: ColorStateList? = null,
        componentViewGroup: FrameLayout? = null,
        calledFromToolbarSetup: Boolean = false
    ) = with(component) {
        iconView.clearImage()

        areMembersEnabled.observe().transformLatest {
            emitAll(sharedPrefs.subscribe(MemberIdSelector))
        }.collect { memberId ->
            when {
                sharedPrefs.isMembersEnabled && memberId == "-1" -> {
                    setupToolbarAvatar(iconView, kidsIndicator, showAvatarBorder, tint, calledFromToolbarSetup)
                }

                // With a null icon, this branch leaves the cleared view unchanged.
                memberId == "-1" -> {
                    icon?.let {
                        if (calledFromToolbarSetup) {
                            iconView.layoutParams.height = application.resources.getDimensionPixelSize(Dimens.toolbarIconHeight)
                            iconView.setPadding(iconView.context.resources.getDimensionPixelSize(Dimens.toolbarIconPadding))
                        }
                        // Removes any avatar background left by an earlier emission before the
                        // plain icon is drawn.
                        iconView.background = null
                        iconView.applyIcon(iconCode = it, tint = tint)
                    }
                }

                else -> {
                    setupToolbarAvatar(iconView, kidsIndicator, showAvatarBorder, tint, calledFromToolbarSetup, memberId)
                }
            }

            // After every emission, the badge is rebound only if topComponents contain a MIDDLE
            // inbox. Otherwise handling of this emission simply ends.
            topComponents.find { it.location == ComponentLocation.MIDDLE && it.id == "inbox" }
                ?.run {
                    bindBadge(component.idAndLocation, iconView, componentViewGroup)
                } ?: return@collect
        }
    }

    /**
     * Center-crops and then circle-crops. With a border, ScaleTransform(.98f) is appended as the
     * last step.
     */
    private fun ImageRequest.transform(showAvatarBorder: Boolean) {
        val transform = mutableListOf<BitmapTransformation>(CenterCrop(), CircleCrop())
        if (showAvatarBorder) {
            transform.add(ScaleTransform(.98f))
        }
        transform(*transform.toTypedArray())
    }

    /**
     * A null frame is ignored. Otherwise the frame copies the icon's visibility.
     */
    private fun FrameLayout?.toggleFrameVisibility(iconView: ImageView) {
        this?.isVisible = iconView.isVisible
    }

    companion object
}
