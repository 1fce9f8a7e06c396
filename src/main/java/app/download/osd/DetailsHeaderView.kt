/*
 * Builds the header block of a details screen: the poster or a trailer player, the title, the meta
 * line, the description, the credits, the rent or play buttons and the progress indicator. Calling
 * bind fills all of these for one DetailsItem. It then either starts a delayed trailer or, after a
 * rotation when the callback can play, reattaches the player that is already running. The player
 * is shared through callback.assetProvider. Four flows, collected from init, react to season
 * changes, a lost trailer URL, playback errors and mute requests. The fields trailerException,
 * lastTrailerAsset and lastMediaUrl link loadTrailerSource, playTrailerSuspend and the error
 * observer, so that a failed trailer is retried once before the view falls back to the poster.
 */
package app.download.osd

import app.settings.store.PosterRatio
import app.download.osd.text.TextSpanUtils
import app.download.osd.text.appendIconSpans
import app.download.osd.text.appendRating
import app.download.osd.asset.categoryOf
import app.download.osd.asset.durationText
import app.download.osd.asset.episodeTitle
import app.download.osd.asset.formatRentalExpiry
import app.norvator.tv.norvator.model.tvapi.isLiveStream as isLiveAsset
import app.download.osd.asset.isRentable
import app.download.osd.asset.isTrailerAvailable
import app.download.osd.asset.languageLabel
import app.settings.store.AssetIdUtils.getAgeRating as ratingOf
import app.download.osd.asset.trailerStartOffset
import app.download.osd.player.withProgress
import app.config.ConfigSource
import app.resources.colors.ColorIds
import app.core.PermissionManager
import app.core.TranslationService
import dimens.DimenRes
import dimens.FontRes
import android.content.Context
import android.content.res.ColorStateList
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.ui.PlayerView
import app.norvator.tv.norvator.model.asset.AssetLabel
import app.norvator.tv.norvator.model.player.PlayerStartingPoint
import app.norvator.tv.norvator.model.player.response.MediaUrl
import app.norvator.tv.norvator.model.tvapi.DetailsItem
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.model.tvapi.ShortSeriesEpg
import app.norvator.tv.norvator.model.tvapi.ShortSeriesVod
import app.norvator.tv.norvator.model.tvapi.ShortVod
import app.norvator.tv.norvator.model.vod.ButtonModel
import app.norvator.tv.norvator.model.vod.RentModel
import app.norvator.tv.norvator.tvapi.details.DetailsAdapter
import app.norvator.tv.norvator.tvapi.details.trailerDelaySeconds
import app.carousel.player.createEventListener
import app.carousel.player.resolveSmartLibUrl
import app.norvator.tv.norvator.tvapi.details.view.DetailsActionView
import com.google.android.material.button.MaterialButton
import app.click.setDebouncedOnClickListener
import app.download.osd.text.CreditFormatter
import app.res.Colors
import app.res.Drawables
import app.res.ResourceLayouts
import app.res.StyleIds
import app.res.ViewIds
import models.DetailsActionModel
import helpers.AnimationUtils
import views.applyStyle as applyTextStyle
import views.applyDefaults as attachView
import app.download.osd.asset.durationMs
import app.download.osd.asset.getAssetInfos
import app.download.osd.asset.getOwnerIconUrl
import app.download.osd.asset.getSubtitle
import app.download.osd.views.inflateLayout
import views.isVisibleOnScreen
import images.loadImage
import extensions.setMargins
import views.setTextOrHide as setTextAndVisibility
import views.setTextOrHide as setTextOrGone
import app.download.osd.views.updateProgressBar
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.norvator.tv.norvator.model.tvapi.LabeledAsset
import lifecycle.lifecycleScope
import app.dialogs.AssetDataCollector
import app.toolbar.DeviceUtils
import tv.norvator.norvator_components.ComponentDimens
import tv.norvator.norvator_components.FontImageView
import tv.norvator.norvator_components.icons.IconBuilder
import app.download.osd.player.PlayerProgress
import app.download.osd.player.setMuted
import app.download.osd.player.createPlayerIntent
import app.download.osd.views.getBoolRes
import utils.getThemeColorRes as getBrandColor
import app.download.osd.views.getTypeface
import java.util.concurrent.TimeUnit

/**
 * Each read calls getAssetProvider again. Nothing is cached here, so every callback.assetProvider
 * use in this class asks the callback afresh.
 */
private val DetailsAdapter.DetailsCallback.assetProvider
    get() = getAssetProvider()

/**
 * Custom ConstraintLayout that inflates its own layout and wires itself to the details callback
 * while it is constructed. Every later update comes either from bind, setup or refresh, or from
 * the flows collected in startCollectingState.
 */
@UnstableApi
class DetailsHeaderView @JvmOverloads constructor(
    private val translator: TranslationService,
    private val callback: DetailsAdapter.DetailsCallback,
    private val assetDataCollector: AssetDataCollector,
    permissionManager: PermissionManager,
    flavorConstants: ConfigSource,
    detailsActionModel: DetailsActionModel,
    context: Context,
    attrs: AttributeSet? = null,
) : ConstraintLayout(context, attrs) {
    // View references that bindViews fills with findViewById. Every use goes through a safe call,
    // so a missing id skips only the step that needs that view.
    private var titleImageView: ImageView? = null
    private var title: TextView? = null
    private var description: AppCompatTextView? = null
    private var posterContainer: ImageView? = null
    private var mainButtonLayout: ConstraintLayout? = null
    private var subButtonLayout: ConstraintLayout? = null
    private var availability: TextView? = null
    private var editorialPhrase: TextView? = null
    private var actionView: DetailsActionView? = null
    private var creditsContainer: LinearLayout? = null
    private var ownerIcon: ImageView? = null
    private var trailerPlayerView: ConstraintLayout? = null
    private var trailerIconsContainer: ConstraintLayout? = null

    private var moreButton: MaterialButton? = null

    private var mainButton: MaterialButton? = null
    private var subButton: MaterialButton? = null
    private var mainButtonSubtitle: TextView? = null
    private var subButtonSubtitle: TextView? = null
    private var trailerMuteButton: FontImageView? = null
    private var trailerPlayPauseButton: FontImageView? = null
    private var buttonsContainerGuideline: Guideline? = null

    // Not set in bindViews. bindDetails picks these per item, because live and non-live items use
    // different indicator layouts.
    private var progressbarIndicator: LinearLayout? = null
    private var progressbarText: TextView? = null
    private var progressbar: ProgressBar? = null
    private var blurredBackground: AppCompatImageView? = null
    private var detailsTitleContainer: ConstraintLayout? = null
    private var startGuideline: Guideline? = null
    private var endGuideline: Guideline? = null

    // Set to true by playTrailerSuspend before it retries, and cleared only by resetTrailerState.
    // observePlaybackError reads it to choose between a retry and falling back to the poster.
    private var trailerException = false
    // Written by loadTrailerSource so that playTrailerSuspend can replay the same source after an
    // error. Both are cleared by startTrailerIfAllowed before a new trailer attempt, so an old
    // asset is never replayed.
    private var lastTrailerAsset: ShortAsset? = null
    private var lastMediaUrl: MediaUrl? = null
    // The pending trailer start launched by startTrailerIfAllowed. It is cancelled when a season
    // number arrives or when the new asset has no trailer, and its completion handler turns the
    // loading indicator off.
    private var cancellableJobIfWentToPlayerActivity: Job? = null

    // Kept in a field so the same instance can be removed in bind and added again in
    // setPosterAndBackground. A new lambda would not match the registered one and could not be
    // removed.
    private val onScrollChangedListener = ViewTreeObserver.OnScrollChangedListener {
        onScrollChanged()
    }

    // Order matters here: children must be inflated before findViewById can bind them, and the
    // flows are collected last so that the observers find the views already bound.
    init {
        inflateViews()
        bindViews()
        detailsActionModel.let { model ->
            actionView?.setup(
                actionModel = model,
                translator = translator,
                permissionManager = permissionManager,
                config = flavorConstants,
                callback = callback,
                isDetails = true,
            )
        }
        // Equal padding on three sides, with half of it at the bottom.
        detailsTitleContainer?.setPadding(
            resources.getDimensionPixelSize(ComponentDimens.PADDING),
            resources.getDimensionPixelSize(ComponentDimens.PADDING),
            resources.getDimensionPixelSize(ComponentDimens.PADDING),
            resources.getDimensionPixelSize(ComponentDimens.PADDING) / 2,
        )
        startCollectingState()
    }

    // Passing true attaches the inflated layout to this view, so bindViews can find its children
    // directly.
    private fun inflateViews() {
        inflateLayout(ResourceLayouts.details_header, true)
            .attachView()
    }

    private fun bindViews() {
        detailsTitleContainer = findViewById(ViewIds.details_title_container)
        titleImageView = findViewById(ViewIds.title_image)
        title = findViewById(ViewIds.title)
        posterContainer = findViewById(ViewIds.poster_container)
        blurredBackground = findViewById(ViewIds.blurred_background)
        mainButtonLayout = findViewById(ViewIds.main_button_layout)
        subButtonLayout = findViewById(ViewIds.sub_button_layout)
        description = findViewById(ViewIds.description)
        availability = findViewById(ViewIds.availability)
        editorialPhrase = findViewById(ViewIds.editorial_phrase)
        actionView = findViewById(ViewIds.action_view)
        creditsContainer = findViewById(ViewIds.credits_container)
        moreButton = findViewById(ViewIds.more_button)
        // The main and sub button layouts reuse the same child ids, so each button and subtitle is
        // looked up inside its own layout rather than from this view.
        mainButton = mainButtonLayout?.findViewById(ViewIds.button)
        subButton = subButtonLayout?.findViewById(ViewIds.button)
        mainButtonSubtitle = mainButtonLayout?.findViewById(ViewIds.button_subtitle)
        subButtonSubtitle = subButtonLayout?.findViewById(ViewIds.button_subtitle)
        trailerPlayerView = findViewById(ViewIds.trailer_player_view)
        trailerIconsContainer = findViewById(ViewIds.trailer_icons_container)
        ownerIcon = findViewById(ViewIds.owner_icon)
        startGuideline = findViewById(ViewIds.start_guideline)
        endGuideline = findViewById(ViewIds.end_guideline)
        buttonsContainerGuideline = findViewById(ViewIds.buttons_container_guideline)

        // A null argument makes setTrailerMuted flip the state that the icon currently shows.
        trailerMuteButton = trailerPlayerView
            ?.findViewById<FontImageView?>(ViewIds.mute_button)
            ?.also {
                it.setOnClickListener { setTrailerMuted(null) }
            }

        // A null argument makes toggleTrailerPlayback play or pause according to the player's
        // current isPlaying.
        trailerPlayPauseButton = trailerPlayerView
            ?.findViewById<FontImageView?>(ViewIds.play_pause_button)
            ?.also {
                it.setOnClickListener { toggleTrailerPlayback(null) }
            }

        // The guidelines depend only on the screen width and dimension resources, so they are
        // computed here once, when the views are bound.
        updateGuidelines()
    }

    // Each flow gets its own coroutine in lifecycleScope and runs until that scope ends. Because
    // the flows are independent, their emissions can arrive in any relative order.
    private fun startCollectingState() {
        val seasonFlow = callback.assetProvider.seasonFlow
        lifecycleScope.launch { seasonFlow.collect { observeSeasonNumber(it) } }
        val trailerUrlFlow = callback.assetProvider.trailerUrlFlow
        lifecycleScope.launch { trailerUrlFlow.collect { observeTrailerUrl(it) } }
        val playbackErrorFlow = callback.assetProvider.playbackErrorFlow
        lifecycleScope.launch { playbackErrorFlow.collect { observePlaybackError(it) } }
        val trailerMuteFlow = callback.assetProvider.trailerMuteFlow
        lifecycleScope.launch { trailerMuteFlow.collect { observeTrailerMute(it) } }
    }

    // Any non-null season number cancels a trailer start that is still pending. Null values are
    // ignored. The job's completion handler then turns loading off.
    private fun observeSeasonNumber(seasonNumber: Int?) {
        seasonNumber ?: return
        cancellableJobIfWentToPlayerActivity?.cancel()
        cancellableJobIfWentToPlayerActivity = null
    }

    // A null URL means the trailer is gone, so the header returns to the poster. Non-null values
    // need nothing here, because playback is started by startTrailerIfAllowed.
    private fun observeTrailerUrl(mediaUrl: MediaUrl?) {
        if (mediaUrl == null) {
            resetTrailerState()
        }
    }

    private fun observePlaybackError(error: PlaybackException?) {
        error ?: return
        // the first failure retries the last trailer once, a second one falls back to the poster
        if (!trailerException) {
            // playTrailerSuspend sets trailerException before it loads, so any error during the
            // retry reaches the else branch and falls back to the poster.
            lifecycleScope.launch { playTrailerSuspend() }
        } else {
            resetTrailerState()
        }
    }

    // Null is ignored. A value is passed on as a forced state, not as a toggle.
    private fun observeTrailerMute(muted: Boolean?) {
        muted ?: return
        setTrailerMuted(muted)
    }

    // Shows either the live or the regular progress indicator and hides the other. It then caches
    // that indicator's bar and text for bindProgress and setProgressIndicatorVisibility, so it
    // must run before setRentModel in bind.
    private fun bindDetails(itemData: DetailsItem) {
        progressbarIndicator = if (itemData.isLive) {
            findViewById<LinearLayout>(ViewIds.progress_indicator)?.visibility = View.GONE
            findViewById(ViewIds.progress_indicator_live)
        } else {
            findViewById<LinearLayout>(ViewIds.progress_indicator_live)?.visibility = View.GONE
            (findViewById(ViewIds.progress_indicator))
        }
        progressbarIndicator?.visibility = View.VISIBLE
        progressbar = progressbarIndicator?.findViewById(ViewIds.progress_bar)
        progressbarText = progressbarIndicator?.findViewById(ViewIds.progress_text)
    }

    // Returns true only when the player has been given a new prepared source. The source is
    // prepared but not started: callers set playWhenReady themselves. The asset and URL are stored
    // first, so a later retry has them even if URL resolution fails.
    private suspend fun loadTrailerSource(
        asset: ShortAsset,
        mediaUrl: MediaUrl,
    ): Boolean {
        val playerView = findViewById<PlayerView>(ViewIds.player_view)

        lastTrailerAsset = asset
        lastMediaUrl = mediaUrl

        val assetProvider = callback.assetProvider

        val eventListener = assetProvider.playerHelper().createEventListener(
            assetProvider.player,
            assetProvider.trailerEventData(asset, mediaUrl),
        )

        // When the URL cannot be resolved, the method returns false and leaves the player with its
        // previous source.
        val smartLibUrl = assetProvider.playerHelper().resolveSmartLibUrl(mediaUrl.url)
            ?.url ?: return false

        val mediaSource = assetProvider.createMediaSource(
            context = context,
            mediaUrl = mediaUrl,
            smartLibUrl = smartLibUrl,
        )

        // The listener is attached only when the helper returned one. Its callbacks are posted on
        // this view's handler.
        eventListener?.also { mediaSource.addEventListener(handler, it) }

        val player = assetProvider.player
        // prepare with playWhenReady false buffers the media without playing it. Both trailer
        // start paths switch playback on only after this returns true.
        player.apply {
            setMediaSource(mediaSource)
            prepare()
            playWhenReady = false
        }

        playerView.player = player

        playerView.setMargins(left = -180, right = -180)

        return true
    }

    // Keeps the actions visible while the poster or the player is on screen. The condition acts
    // only on a mismatch. For example, a trailer that is playing but scrolled off screen gives
    // false and true, so it is paused. A visible trailer that is paused is resumed on the next
    // scroll event.
    private fun onScrollChanged() {
        val isPlayerVisibleOnScreen = trailerPlayerView.isVisibleOnScreen()
        val isPlaying = callback.assetProvider.player.isPlaying
        callback.setActionsVisible(posterContainer.isVisibleOnScreen() || isPlayerVisibleOnScreen)

        if (isPlayerVisibleOnScreen && !isPlaying || !isPlayerVisibleOnScreen && isPlaying) {
            onScreenVisibilityChanged(isPlayerVisibleOnScreen)
        }
    }

    // The episode list is shown while the player is off screen. The null argument flips playback,
    // which is the change onScrollChanged asked for.
    private fun onScreenVisibilityChanged(isOnScreen: Boolean) {
        callback.setShowEpisodes(!isOnScreen)
        toggleTrailerPlayback(forcePause = null)
    }

    // Hides the episode list and cross-fades the two views in the reverse argument order from
    // resetTrailerState. It is called once a trailer starts or a restored player is reattached.
    private fun hideTrailer() {
        callback.setShowEpisodes(false)
        AnimationUtils.crossFade(trailerPlayerView, posterContainer)
    }

    // All values are in milliseconds. The duration is the stop marker's nonZeroDuration, else the
    // asset's duration, else 0. For example, 5,400,000 minus a position of 1,800,000 leaves
    // 3,600,000, which is 60 minutes and gives the hour-only text. Any positive remainder under a
    // minute gives 0 minutes. Zero or a negative remainder returns null.
    private fun formatRemainingTime(
        itemData: DetailsItem,
        durationFromAsset: Long?,
    ): String? {
        val duration = itemData.stopMarker
            ?.nonZeroDuration ?: durationFromAsset ?: 0L
        val currentStopMarkerPosition = itemData.stopMarker?.position ?: 0L
        val timeRemaining = duration - currentStopMarkerPosition

        return if (timeRemaining > 0) {
            formatTimeLeft(timeRemaining / TimeUnit.MINUTES.toMillis(1))
        } else null
    }

    // Reattaches the shared player only when it has media and is neither idle nor ended. Otherwise
    // the header goes back to the poster.
    private fun restorePlayerView() {
        val player = callback.assetProvider.player
        if (player.mediaItemCount != 0 &&
            player.playbackState != Player.STATE_IDLE &&
            player.playbackState != Player.STATE_ENDED
        ) {
            val playerView = findViewById<PlayerView>(ViewIds.player_view)

            // The video surface and the player are detached first. They are reattached in a posted
            // runnable, after this view has had a chance to attach and lay out. The
            // isAttachedToWindow check skips the reattach if the view has already left the window.
            player.clearVideoSurface()
            playerView.player = null

            playerView.post {
                if (playerView.isAttachedToWindow) {
                    playerView.player = player
                    hideTrailer()
                    if (!player.playWhenReady) {
                        player.play()
                    }
                }
            }
        } else {
            resetTrailerState()
        }
    }

    // Sets the title before adjustTitleTextSize reads its line count, then starts loading the
    // owner icon.
    private fun bindHeader(
        shortAsset: ShortAsset,
        episode: ShortAsset?,
        label: AssetLabel?,
    ) {
        title?.setTextOrGone(shortAsset.title)

        adjustTitleTextSize()

        loadOwnerIcon(shortAsset, episode)
    }

    // Launches the image load only when the owner icon view exists. It returns the Job, or null
    // when there is no view.
    private fun loadOwnerIcon(
        shortAsset: ShortAsset,
        episode: ShortAsset?,
    ) = ownerIcon?.let { ownerIcon ->
        lifecycleScope.launch { loadOwnerImage(shortAsset, episode, ownerIcon) }
    }

    // Uses the episode when there is one, otherwise the main asset. A live item shows the
    // translated live label instead of the remaining time. The result is updateProgressBar's
    // answer, or false when there is no progress bar.
    private fun bindProgress(itemData: DetailsItem): Boolean {
        val asset = itemData.episode ?: itemData.shortAsset

        if (!itemData.isLive) {
            progressbarText?.setTextAndVisibility(formatRemainingTime(itemData, asset.durationMs))
        } else {
            progressbarText?.text = translator.translate("sg.ui.label.live")
        }

        return progressbar
            ?.updateProgressBar(itemData.stopMarker, asset, itemData.isLive) ?: false
    }

    // The plain asset description is shown unless the item's episode is a ShortVod with a seriesId
    // for which non-empty season titles exist. In that case a translated prefix, with showNumber
    // substituted and followed by " : ", is highlighted before the season description, or before
    // the asset description when there is no season description.
    private fun bindDescription(
        shortAsset: ShortAsset,
        itemData: DetailsItem,
    ) {
        val showNumber = (itemData.episode as? ShortVod)?.seriesId
        val titles = showNumber?.let { callback.assetProvider.getSeasonTitlesFor(it) }

        if (titles == null || !callback.assetProvider.hasNotEmptySeasonTitles(titles)) {
            description?.setTextAndVisibility(shortAsset.description)
        } else {
            val seasonPrefix =
                translator.translate("sg.ui.season.subst", showNumber) + " : "
            var descriptionText = callback.assetProvider.getSeasonDescription(showNumber)
                ?.let { seasonDescription ->
                    description?.let {
                        TextSpanUtils.highlightPrefix(it, seasonPrefix, seasonDescription)
                    }
                }

            if (descriptionText == null) {
                shortAsset.description?.let { assetDescription ->
                    description?.let {
                        descriptionText = TextSpanUtils.highlightPrefix(it, seasonPrefix, assetDescription)
                    }
                }
            }

            description?.setTextAndVisibility(descriptionText)
        }
    }

    // Colors come from resolveButtonColors. The font and all-caps setting change only when a model
    // exists. Large buttons use 16 and all others 14. The icon is tinted with the text color. The
    // button is disabled only when the model is inactive. On a click, the first matching case
    // wins: rent dialog, then finish, then reload, then refresh.
    private fun bindButton(
        button: MaterialButton,
        model: ButtonModel?,
        brandColor: Int?,
        rental: RentModel? = null,
    ) {
        val isPrimary = model?.isHighlighted ?: false
        val (textColorRes, backgroundColorRes) = resolveButtonColors(
            button = button,
            isPrimary = isPrimary,
            isInActive = model?.isInactive,
            brandColor = brandColor,
        )

        button.setTextColor(ContextCompat.getColor(button.context, textColorRes))
        val tintList = backgroundColorRes?.let {
            ColorStateList.valueOf(ContextCompat.getColor(button.context, it))
        }
        // A null tint removes any earlier tint, so a non-primary button shows the drawable set in
        // resolveButtonColors with its own colors.
        button.backgroundTintList = tintList

        model?.let {
            button.typeface =
                button.context.getTypeface(
                    if (isPrimary) FontRes.BOLD_FONT else FontRes.REGULAR_FONT,
                )
            button.isAllCaps =
                if (isPrimary) button.context.getBoolRes(FontRes.CAPS_FONT) else false
        }
        button.text = model?.title
        button.textSize = model?.let { if (it.isLarge) 16F else 14F } ?: 14F

        button.icon = model?.icon?.let { iconName ->
            val builder = IconBuilder.Builder(button.context, iconName)
            builder.color(button.context.getColor(textColorRes))
            builder.build()
        }
        button.isEnabled = model?.isInactive != true

        button.setDebouncedOnClickListener {
            when {
                // Only the main button is given a rental, so the sub button can never open the
                // rent dialog.
                rental != null && rental.shouldShowRentOption -> callback.showRentDialog(rental)
                model != null && model.isFinishAction -> callback.finishScreen()
                model != null && model.isReloadAction -> callback.reloadData()
                else -> callback.refreshView()
            }
        }
    }

    // The layout is shown only when the model says it is visible. With a null model, the layout is
    // hidden and the button keeps whatever it was last bound with.
    private fun bindSubButton(
        model: ButtonModel?,
        brandColor: Int?,
    ) {
        subButtonLayout?.visibility = if (model?.visible == true) View.VISIBLE else View.GONE
        model?.let {
            subButtonSubtitle?.setTextAndVisibility(it.subtitle)
            subButton?.let { button -> bindButton(button, it, brandColor) }
        }
    }

    // The container is cleared first, so rebinding does not stack credits. Only the first
    // MAX_CREDITS (2) credits get a view. Each view's text is capped by the formatter at
    // MAX_CREDITS_ITEMS (3) entries and fitted to the width on tablets.
    private fun setupRoleView(itemData: DetailsItem) {
        creditsContainer?.removeAllViews()
        itemData.modalCastData?.credits?.forEachIndexed { index, credit ->
            if (index < MAX_CREDITS) {
                val creditView = createCreditView().apply {
                    text = CreditFormatter.format(
                        translator = translator,
                        creditData = credit,
                        maxCreditsItems = MAX_CREDITS_ITEMS,
                        fitWidth = DeviceUtils.isTablet(context),
                    )
                }
                creditsContainer?.addView(creditView)
            }
        }
    }

    // The ContextThemeWrapper makes the credit style's theme attributes apply while the view is
    // built. Each view gets a generated id because these views are created at runtime.
    private fun createCreditView(): TextView {
        return AppCompatTextView(ContextThemeWrapper(context, StyleIds.credit_text)).apply {
            id = View.generateViewId()
            this.applyTextStyle(StyleIds.credit_text)
            layoutParams =
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                )
        }
    }

    // Progress is shown for an unfinished stop marker, for a live item, or while the player is
    // locked.
    private fun setProgressIndicatorVisibility(itemData: DetailsItem) {
        with(itemData) {
            val showProgress =
                buttonModel?.hasUnfinishedStopMarker == true || isLive
                    || callback.assetProvider.isPlayerLocked()
            progressbar?.visibility =
                if (showProgress) View.VISIBLE else View.GONE
            progressbarText?.visibility = if (showProgress) View.VISIBLE else View.GONE

            if (showProgress) {
                val hasProgress = bindProgress(itemData)
                // The bar has just been made visible in this branch, so the value reduces to
                // hasProgress for non-live items and to false for live items.
                callback.onMarkerStatusChanged(
                    (hasProgress || progressbar != null && progressbar?.visibility != View.VISIBLE) && !isLive,
                )
            }
        }
    }

    // Decides the availability line, then binds the main and sub buttons with the theme's brand
    // color. It ends with the progress indicator, which needs the views cached by bindDetails.
    private fun setRentModel(itemData: DetailsItem) {
        val brandColor = context.getBrandColor()
        val isRentable = itemData.shortAsset.isRentable
        val rentModel = itemData.rentModel

        // A rentable asset that is rented shows its expiry text. Otherwise the four short asset
        // types listed below hide the line, and any other type shows the item's availabilityText.
        if (isRentable && rentModel?.isRented == true) {
            val rental =
                itemData.rentModel?.entitlement
            val expiresAt = rental?.getExpiry()
            val availabilityText = rental?.let {
                expiresAt?.let { formatRentalExpiry(it) }
            }

            availability?.setTextOrGone(availabilityText)
        } else {
            when (itemData.shortAsset) {
                is ShortSeriesEpg,
                is ShortEpg,
                is ShortVod,
                is ShortSeriesVod,
                -> {
                    availability?.visibility = View.GONE
                }

                else -> {
                    availability?.setTextOrGone(itemData.availabilityText)
                }
            }
        }

        mainButtonLayout?.let { layout ->
            layout.visibility =
                if (itemData.buttonModel?.visible == true) View.VISIBLE else View.GONE
            mainButtonSubtitle?.setTextAndVisibility(itemData.buttonModel?.subtitle)

            mainButton?.let {
                bindButton(
                    button = it,
                    model = itemData.buttonModel,
                    brandColor = brandColor,
                    rental = itemData.rentModel,
                )
            }
        }
        bindSubButton(
            model = itemData.buttonModel?.subButtonModel,
            brandColor = brandColor,
        )

        setProgressIndicatorVisibility(itemData)
    }

    // With no poster image, the method returns before the scroll listener is re-added, so
    // scroll-driven trailer pause and resume stay off for that item.
    private fun setPosterAndBackground(itemData: DetailsItem) {
        itemData.posterImage ?: return
        val container = posterContainer

        if (container != null) {
            // The poster and the trailer player get the same portrait or landscape ratio from
            // resources, written as the string form that ConstraintLayout expects for
            // dimensionRatio. This keeps both views the same size for the cross-fades.
            itemData.posterImage?.type?.let { type ->
                val ratioId =
                    if (type.isPortrait) PosterRatio.portrait_ratio else PosterRatio.landscape_ratio

                with(container) {
                    (layoutParams as ConstraintLayout.LayoutParams).run {
                        dimensionRatio =
                            ResourcesCompat.getFloat(context.resources, ratioId).toString()
                        // Assigning layoutParams again requests a new layout, so the new ratio
                        // takes effect.
                        layoutParams = this
                    }
                }

                trailerPlayerView?.let {
                    (it.layoutParams as ConstraintLayout.LayoutParams).run {
                        dimensionRatio =
                            ResourcesCompat.getFloat(context.resources, ratioId).toString()
                        it.layoutParams = this
                    }
                }
            }

            val posterURL = itemData.posterImage?.fullHDUrl
            // Exactly one of the title image and the title text stays visible, depending on
            // whether a title image could be loaded.
            val titlePresent = applyTitleImage(itemData)
            titleImageView?.visibility = if (titlePresent) View.VISIBLE else View.GONE
            title?.visibility = if (titlePresent) View.GONE else View.VISIBLE

            lifecycleScope.launch { loadPosterImage(posterURL, container) }
        }
        viewTreeObserver.addOnScrollChangedListener(onScrollChangedListener)
    }

    // Returns true only when the poster type is artwork, the title image view exists and
    // urlFromView gives a URL. Only in that case is the image loaded.
    private fun applyTitleImage(itemData: DetailsItem): Boolean {
        itemData.posterImage ?: return false
        val titleImage = itemData.titleImage ?: return false

        return itemData.posterImage?.type?.isArtwork ?: false && titleImageView != null && titleImage.urlFromView(
            titleImageView!!
        )?.let {
            titleImageView!!.loadImage(it)
            true
        } ?: false
    }

    private fun setTrailerMuted(forceMute: Boolean?) {
        // A non-null argument is the target itself. With null, the target comes
        // from the icon code currently shown, so a tap flips whatever state the icon shows.
        val targetMute = forceMute
            ?: (trailerMuteButton?.iconCode == "e94f")

        // The shared player is muted or unmuted first, then the icon and its translated content
        // description are switched to match the target state.
        callback.assetProvider.player.setMuted(targetMute)

        trailerMuteButton?.run {
            setIcon(if (targetMute) "e94e" else "e94f")
            contentDescription = translator.translate(
                if (targetMute) "sg.ui.action.sound" else "sg.ui.action.sound.mute",
            )
        }
    }

    // Read from the display metrics on every access, so each call sees the current width.
    private val screenWidth: Int
        get() = context.resources.displayMetrics.widthPixels

    // Plays only when the player is not playing and forcePause is not true, so false behaves like
    // null. Every other case pauses. The icon is then chosen from the player's isPlaying after
    // that call.
    private fun toggleTrailerPlayback(forcePause: Boolean?) {
        val localPlayer = callback.assetProvider.player

        if (!localPlayer.isPlaying && forcePause != true) {
            localPlayer.play()
        } else {
            localPlayer.pause()
        }

        trailerPlayPauseButton?.run {
            setIcon(
                if (localPlayer.isPlaying) {
                    "e94c"
                } else "e94d",
            )
        }
    }

    // Clearing the flag means the next playback error is retried once again. Loading is switched
    // off and the header cross-fades back toward the poster.
    private fun resetTrailerState() {
        trailerException = false

        callback.setLoading(false)
        AnimationUtils.crossFade(posterContainer, trailerPlayerView)
    }

    // Returns false when there is no saved source or when it can no longer be loaded. On success
    // the trailer is started muted.
    private suspend fun playTrailerSuspend(): Boolean {
        if (lastTrailerAsset == null || lastMediaUrl == null) return false
        trailerException = true
        callback.setLoading(true)
        // A source that can no longer be resolved is a failed retry: nothing is played.
        if (!loadTrailerSource(lastTrailerAsset!!, lastMediaUrl!!)) {
            callback.setLoading(false)
            return false
        }
        callback.assetProvider.player.also { player ->
            setTrailerMuted(true)
            player.playWhenReady = true
        }
        callback.setLoading(false)

        return true
    }

    // Applies only on phones and only when an index provider is given. In the other cases the
    // icons keep their current margin.
    private fun updateTrailerMargin(adapter: IndexProvider?) {
        if (!DeviceUtils.isTablet(context) && adapter != null) {
            trailerIconsContainer
                ?.let { container ->
                    // Sets the top margin to the index, so a repeated bind leaves the icons in place.
                    container.setMargins(top = adapter.index)
                }
        }
    }

    // Centers a main_poster-wide column. For example, a width of 1920 with a poster of 1200 gives
    // a margin of 360, so the start guideline is 0.1875 and the end guideline is 0.8125. With
    // player_width_perc at 600, the buttons guideline is (360 + 600) / 1920 = 0.5. When the screen
    // is no wider than the poster, the margin is the component padding.
    private fun updateGuidelines() {
        val mainPoster = context.resources.getDimension(DimenRes.main_poster)
        val playerWidthPercentage: Float = context.resources.getDimension(DimenRes.player_width_perc)
        var startEndMargin = 0f
        val screenWidth = this.screenWidth.toFloat()
        if (screenWidth > mainPoster) {
            startEndMargin = (screenWidth - mainPoster) / 2
        } else {
            startEndMargin = context.resources.getDimension(ComponentDimens.PADDING)
        }
        val startGuidelinePercent = (startEndMargin * 100) / screenWidth
        val endGuidelinePercent = (screenWidth - startEndMargin) * 100 / screenWidth
        val guidelineWithPlayerPerc =
            (startEndMargin + playerWidthPercentage) * 100 / screenWidth

        endGuideline?.setGuidelinePercent(endGuidelinePercent / 100)
        startGuideline?.setGuidelinePercent(startGuidelinePercent / 100)
        buttonsContainerGuideline?.setGuidelinePercent(guidelineWithPlayerPerc / 100)
    }

    private fun startTrailerIfAllowed(
        shortAsset: ShortAsset,
        adapter: IndexProvider?,
    ) {
        // A pending start for an asset with no trailer is cancelled, and the header goes back to
        // the poster. This happens only while that job is still active.
        if (!shortAsset.isTrailerAvailable) {
            cancellableJobIfWentToPlayerActivity?.let { job ->
                if (job.isActive) {
                    job.cancel()
                    resetTrailerState()
                }
            }
        }

        // A trailer is tried only when trailers are enabled, the asset is not a deep link and the
        // callback cannot play.
        if (callback.assetProvider.isTrailerEnabled && !shortAsset.deepLink && !callback.canPlay()) {
            callback.setLoading(true)

            lastTrailerAsset = null
            lastMediaUrl = null

            updateTrailerMargin(adapter)

            cancellableJobIfWentToPlayerActivity =
                lifecycleScope.launch {
                    // Blocking and availability are checked again inside the coroutine, so the
                    // check reflects the state when the job runs rather than when it was
                    // scheduled.
                    if (callback.assetProvider.isTrailerBlocked || !shortAsset.isTrailerAvailable) return@launch

                    val startOffset = shortAsset.trailerStartOffset()
                    if ((startOffset == null || callback.assetProvider.shouldStartTrailerAt(
                            startOffset,
                        ))
                    ) {
                        // The configured delay is in seconds, and null means no delay. A value of
                        // 3 waits 3000 ms before the trailer URL is requested, and cancelling the
                        // job during this wait stops the attempt.
                        val delaySeconds =
                            callback.assetProvider.config().trailerDelaySeconds()
                        delay(TimeUnit.SECONDS.toMillis(delaySeconds?.toLong() ?: 0L))

                        val mediaUrl = callback.assetProvider.trailerMediaUrl(shortAsset)
                        mediaUrl ?: return@launch
                        if (!loadTrailerSource(shortAsset, mediaUrl)) return@launch

                        callback.assetProvider.player.also { player ->
                            setTrailerMuted(true)
                            player.playWhenReady = true
                        }

                        hideTrailer()
                    }
                }
            // Loading ends with the attempt, whether the trailer plays, is not there or is cancelled.
            cancellableJobIfWentToPlayerActivity?.invokeOnCompletion { callback.setLoading(false) }
        }
    }

    // Re-renders the whole header for one item. Either a new trailer is started or, after a
    // rotation, the running one is reattached.
    fun bind(
        detailsItem: DetailsItem,
        detailsParamsAdapter: IndexProvider?,
        afterRotation: Boolean,
    ) {
        // The scroll listener is removed while views are rebound, so scroll events cannot toggle
        // playback part-way through. setPosterAndBackground adds it back.
        viewTreeObserver.removeOnScrollChangedListener(onScrollChangedListener)
        bindDetails(detailsItem)
        val shortAsset = detailsItem.shortAsset
        val episodeTitle = detailsItem.episode
        // The episode is used for the label and the duration text only when the button model asks
        // for episode info and an episode exists. In every other case the main asset is used.
        val assetForLabel = detailsItem.buttonModel?.shouldShowEpisodeInfo?.takeIf { it && episodeTitle != null }?.let {
            episodeTitle
        } ?: shortAsset

        actionView?.setDetails(detailsItem)

        bindHeader(shortAsset, episodeTitle, (assetForLabel as? LabeledAsset)?.assetLabel)
        moreButton?.let {
            it.text = translator.translate("sg.ui.content.moreinfo")
            it.setOnClickListener { callback.updateItem(detailsItem) }
        }

        setupRoleView(detailsItem)

        bindMetaLine(shortAsset, detailsItem, assetForLabel.durationText)
        bindDescription(shortAsset, detailsItem)
        setPosterAndBackground(detailsItem)
        setRentModel(detailsItem)

        // The callback's title prefers the episode's own title over the asset title.
        val episodeTitleText = episodeTitle?.episodeTitle
        if (episodeTitleText != null) {
            callback.showTitle(episodeTitleText)
        } else {
            callback.showTitle(shortAsset.title)
        }

        // Bound on each call, so the click always launches the item that was bound last.
        trailerPlayerView?.setOnClickListener { onTrailerClicked(shortAsset) }

        // A new trailer is started unless this bind follows a rotation and the callback can play.
        // In that case the margin is restored and the running player is reattached.
        if (!afterRotation || !callback.canPlay()) {
            startTrailerIfAllowed(shortAsset, detailsParamsAdapter)
        } else {
            updateTrailerMargin(detailsParamsAdapter)
            restorePlayerView()
        }
    }

    // Pauses the trailer first, so the position and duration read next stay fixed. They go to the
    // full player as the asset's progress, with the autostart launch purpose.
    private fun onTrailerClicked(shortAsset: ShortAsset) {
        val player = callback.assetProvider.player
        toggleTrailerPlayback(forcePause = true)
        val (position, duration) = PlayerProgress.position(player) to PlayerProgress.duration(player)
        val intent = context.createPlayerIntent(
            shortAsset = shortAsset.withProgress(position, duration),
            eventualFallbackUrl = null,
            launchPurpose = PlayerStartingPoint.AUTOSTART,
        )
        callback.startActivityIntent(intent)
    }

    // On phones only, a title longer than two lines is set to 26 sp.
    private fun adjustTitleTextSize() {
        if ((title?.lineCount ?: 0) > 2) {
            if (!DeviceUtils.isTablet(context)) title?.setTextSize(
                TypedValue.COMPLEX_UNIT_SP,
                26f,
            )
        }
    }

    // Builds one line from the first asset info badge (its label, else its title, translated), the
    // subtitle, the seasons label and the duration. Each part is followed by three spaces and
    // dropped when blank, and the subtitle and duration are left out for live assets. The rating,
    // the category icon and, for a ShortVod, the language label icon follow.
    private fun bindMetaLine(
        asset: ShortAsset,
        model: DetailsItem,
        durationText: String,
    ) {
        val badgeText = asset.getAssetInfos()?.firstOrNull()?.let { info ->
            info.label ?: info.title
        }?.let { key ->
            translator.translate(key)
        }?.withTrailingSpaces()

        val episodeInfoText = if (asset.isLiveAsset()) "" else
            asset.getSubtitle()?.withTrailingSpaces()

        val seasonsText = model.seasonsLabel()?.withTrailingSpaces()

        val durationTextPart = if (asset.isLiveAsset()) {
            ""
        } else {
            durationText.withTrailingSpaces()
        }

        val description = SpannableStringBuilder()
            .appendIfNotBlank(badgeText)
            .appendIfNotBlank(episodeInfoText)
            .appendIfNotBlank(seasonsText)
            .appendIfNotBlank(durationTextPart)

        context.appendRating(
            ratingOf(asset),
            imageSize = resources.getDimensionPixelSize(DimenRes.rating_image_size),
            builder = description,
            pgAuthority = asset.pgAuthority,
        )
        // A non-breaking space separates a positive rating from the icons that follow.
        if (ratingOf(asset) > 0) description.append("\u00A0")
        val icons = mutableListOf<String>()
        categoryOf(asset)?.let { icons += it }

        val forLang = (model.episode ?: model.shortAsset) as? ShortVod
        forLang?.languages?.let { langs ->
            languageLabel(langs)?.let(icons::add)
        }

        appendIcons(icons, description)
        editorialPhrase?.setTextAndVisibility(description)
    }

    // Returns the same builder so that the calls can be chained. Null or blank values add nothing.
    private fun SpannableStringBuilder.appendIfNotBlank(value: CharSequence?): SpannableStringBuilder {
        if (!value.isNullOrBlank()) {
            append(value)
        }
        return this
    }

    // For example, 125 minutes gives 2 and 5 and uses the hours-and-minutes key. 120 gives the
    // hours-only key. 45 gives the minutes-only key.
    private fun formatTimeLeft(minutes: Long): String {
        val hours = minutes / 60
        val mins = minutes % 60
        return when {
            hours > 0 && mins > 0 -> translator.translate("sg.ui.stopmarker.timeleft.hm", hours, mins)
            hours > 0 -> translator.translate("sg.ui.stopmarker.timeleft.h", hours)
            else -> translator.translate("sg.ui.stopmarker.timeleft.m", mins)
        }
    }

    private fun appendIcons(
        icons: List<String>,
        editorial: SpannableStringBuilder,
    ) {
        // With no icons, nothing is appended, including the spacing that appendIconSpans would
        // add.
        if (icons.isEmpty()) {
            return
        }
        context.appendIconSpans(
            icons,
            builder = editorial,
            colorRes = ColorIds.subtitleText,
            addSpacing = true,
        )
    }

    // For an ascending list without gaps, the last number minus the first equals the size minus
    // one. For example, [1, 2, 3] gives 3 - 1 = 2, so a range from 1 to 3 is shown. [1, 3, 4]
    // gives 3, which is not 2, so it is shown as "3" followed by the translated seasons word.
    private fun DetailsItem.seasonsLabel(): String? {
        val s = listOfSeasonNumbers
        return when {
            s.isEmpty() -> null
            s.size == 1 -> translator.translate("sg.ui.season.subst", s[0])
            s.last() - s.first() == s.size - 1 -> translator.translate("sg.ui.seasons.subst", s.first(), s.last())
            else -> "${s.size} ${translator.translate("sg.ui.seasons")}"
        }
    }

    // Blank input becomes null, so appendIfNotBlank skips it. Other text gets three trailing
    // spaces as a separator.
    private fun CharSequence.withTrailingSpaces(): CharSequence? = takeIf { it.isNotBlank() }?.let { "$it   " }

    // Returns text and background color resources, and the first matching case wins. A non-primary
    // button also has its background drawable replaced and gets no background tint. A primary
    // button is colored for the inactive state, then by the brand color, then by the default
    // primary colors.
    private fun resolveButtonColors(
        button: MaterialButton,
        isPrimary: Boolean,
        isInActive: Boolean?,
        brandColor: Int?,
    ): Pair<Int, Int?> = when {
        !isPrimary -> {
            button.background = ContextCompat.getDrawable(button.context, Drawables.secondary_button_background)
            Pair(ColorIds.titleColor, null)
        }

        isInActive == true -> Pair(ColorIds.loginButtonTextInActive, ColorIds.loginButtonInActive)

        brandColor != null -> Pair(ColorIds.buttonTextBrandColor, brandColor)

        else -> Pair(Colors.primary_button_text, Colors.primary_button_background)
    }

    // Updates only the action view, leaving the rest of the header as it is.
    fun updateActions(detailsItem: DetailsItem) {
        actionView?.setDetails(detailsItem)
    }

    // Releases the action view only. This method does not touch the shared player.
    fun release() {
        actionView?.release()
    }

    /**
     * Binds the header for the details list, whose top inset the trailer icons keep clear of.
     */
    fun setup(detailsItem: DetailsItem, adapter: DetailsAdapter?, afterRotation: Boolean) {
        // The provider reads the adapter's topInset on every access of index. A null adapter gives
        // null, which makes updateTrailerMargin skip the margin.
        val topInset = adapter?.let { list -> object : IndexProvider { override val index: Int get() = list.topInset } }
        bind(detailsItem, topInset, afterRotation)
    }

    /**
     * Updates only the actions, when nothing else of the item changed.
     */
    fun refresh(detailsItem: DetailsItem) = updateActions(detailsItem)

    // Nothing is loaded for a null URL.
    private fun loadPosterImage(url: String?, container: ImageView) {
        url
            ?.let { container.loadImage(it) }
    }

    // The URL comes from the asset and the episode together. When none is found, the icon is left
    // as it is.
    private fun loadOwnerImage(asset: ShortAsset, episode: ShortAsset?, ownerIcon: ImageView) {
        getOwnerIconUrl(asset, episode)
            ?.let { ownerIcon.loadImage(it) }
    }

    // MAX_CREDITS limits how many credit views setupRoleView adds. MAX_CREDITS_ITEMS is passed to
    // the formatter for each credit.
    companion object {
        private const val MAX_CREDITS: Int = 2
        private const val MAX_CREDITS_ITEMS: Int = 3
    }
}
