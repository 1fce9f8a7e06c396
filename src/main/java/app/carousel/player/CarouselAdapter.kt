/*
 * Feeds a RecyclerView carousel of AssetData rows. Each row shows artwork, a title or title-image
 * logo, a genre subtitle, an overlay image and mute/play-pause controls, all driven by the shared
 * player from carouselRepository. onBindViewHolder sends PlaceholderAsset rows to a reduced
 * binding and every other row through bindHolder and then bindContent, so the logo's visibility is
 * settled before the title's. Attached holders live in boundHolders, which refreshControls,
 * findHolderAt and the bottom-margin logic read. A player listener registered at construction
 * refreshes every attached row's icons when playing state changes, while each holder's countdown
 * swaps artwork for video and hideWithDelay swaps it back.
 */
package app.carousel.player

import amplitude.AmplitudeParams
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import app.core.TranslationService
import app.dialogs.AssetDataCollector
import app.res.ResourceLayouts
import app.res.ViewIds
import app.norvator.tv.norvator.common.ui.tv.ProgramView
import app.norvator.tv.norvator.model.extensions.takeNotBlank
import app.norvator.tv.norvator.model.tvapi.AssetData
import app.norvator.tv.norvator.model.tvapi.PlaceholderAsset
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.VodAsset
import app.norvator.tv.norvator.model.tvapi.getTitleImage
import app.norvator.tv.norvator.tvapi.library.collection.AssetLabelBinder
import app.toolbar.DeviceUtils
import app.tv.providers.OverlayText
import artwork.findBestImage
import com.google.android.material.button.MaterialButton
import com.google.android.material.imageview.ShapeableImageView
import common.AssetLabels
import scopes.viewScope
import helpers.AnimationUtils
import helpers.AssetInfoUtils
import views.ViewUtils
import imaging.ImageLoader
import images.ImageRequest
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import tv.norvator.norvator_components.FontImageView

/**
 * items is mutated in place by replaceItems, carouselDiscoveryRowOffset is subtracted in
 * applyBottomMargin, and isMobile alone decides whether tapping the artwork selects the asset.
 */
@UnstableApi
class CarouselAdapter(
    private val items: MutableList<AssetData>,
    private val translator: TranslationService,
    private val carouselDiscoveryRowOffset: Int,
    private val isMobile: Boolean,
    private val assetDataCollector: AssetDataCollector,
    private val carouselRepository: CarouselPlayer,
    private val callback: Callback,
) : RecyclerView.Adapter<CarouselAdapter.CarouselViewHolder>() {

    /**
     * onAssetSelected receives the autoplay flag of the holder or the discover button, and params
     * is always null from this adapter; onInfoRequested is fired by the play-pause button.
     */
    interface Callback {
        fun onAssetSelected(asset: ShortAsset, autoplay: Boolean, params: AmplitudeParams?)
        fun onInfoRequested()
    }

    companion object {
        /**
         * Duration in milliseconds of every artwork fade in this adapter.
         */
        private const val FADE_DURATION = 500L
        /**
         * Only titles strictly longer than this get the small size: a 51-character title gets 24f,
         * a 50-character one gets 32f.
         */
        private const val TITLE_LENGTH_THRESHOLD = 50
        private const val TITLE_SIZE_BIG = 32f
        private const val TITLE_SIZE_SMALL = 24f
        /**
         * At most this many genre names end up in the subtitle.
         */
        private const val VISIBLE_GENRES_COUNT = 4

    }

    /**
     * Holds a row's views plus the asset and autoplay flag last bound to it; the adapter reaches
     * most views through the getters below.
     */
    inner class CarouselViewHolder(v: View) : RecyclerView.ViewHolder(v) {

        private val root: ConstraintLayout = v.findViewById(ViewIds.root)
        private val infoContainer: ConstraintLayout = v.findViewById(ViewIds.infoContainer)

        /**
         * Nullable because findViewById returns null when the inflated layout has no such view, so
         * every player setup is guarded.
         */
        val carouselPlayer: PlayerView? = itemView.findViewById(ViewIds.carouselPlayer)

        /**
         * Optional artwork; every use goes through a null-safe call, so rows without it skip fades
         * and click handling.
         */
        private val image: ShapeableImageView? = ViewUtils.findOptionalView(v, ViewIds.image) as ShapeableImageView?

        private val title: TextView = v.findViewById(ViewIds.title)
        private val subtitle: TextView = v.findViewById(ViewIds.subtitle)
        private val owner: ImageView = v.findViewById(ViewIds.owner)
        private val logo: ImageView = v.findViewById(ViewIds.logo)
        private val mute: FontImageView = v.findViewById(ViewIds.mute)
        private val assetLabel: TextView? = v.findViewById(ViewIds.assetLabel)

        private val playPause: FontImageView = v.findViewById(ViewIds.playPause)
        private val discoverButton: MaterialButton = v.findViewById(ViewIds.discoverButton)
        val progressView: ProgramView? = v.findViewById(ViewIds.progressView)

        /**
         * Set by bindHolder, cleared by bindPlaceholder; setControlsVisible uses it to allow
         * play-pause only for VodAsset, and the countdown uses it to fetch the autoplay delay.
         */
        private var bindAsset: ShortAsset? = null
        private var autoplay = false

        /**
         * A transparent shutter and kept content leave the carousel artwork or the last frame
         * visible instead of a filled shutter, and artwork mode off keeps PlayerView from drawing
         * its own artwork. The pause description is set once here; updatePlayPauseButton changes
         * only the icon.
         */
        init {
            carouselPlayer?.let {
                it.setShutterBackgroundColor(Color.TRANSPARENT)
                it.setArtworkDisplayMode(PlayerView.ARTWORK_DISPLAY_MODE_OFF)
                it.setKeepContentOnPlayerReset(true)
            }
            playPause.contentDescription = translator.translateArgs("sg.ui.action.pause")
        }


        /**
         * Acts only while the shared player is not playing: brings the artwork back and hides
         * controls. selectAsset calls it right after pausing the player.
         */
        fun hideOverlayControls() {
            if (!carouselRepository.player.isPlaying) {
                image?.let { AnimationUtils.fadeIn(it, FADE_DURATION) }
                setControlsVisible(false)
            }
        }


        /**
         * Rewinds the shared player to 1000 ms and runs the whole countdown again.
         */
        fun restartPlayback()  {
            val player = carouselRepository.player
            player.seekTo(1000)
            startPlaybackCountdown()
        }

        // Starts the player 2 s before the asset's autoplay delay ends and swaps the artwork for it once the delay has passed.
        fun startPlaybackCountdown() {
            itemView.viewScope().launch {
                val playbackDelay = bindAsset?.let { carouselRepository.getAutoplayDelay(it) }
                // Worked delays: 5000 waits 3000, starts the player, then waits 2000 (5 s total);
                // 1500 starts at once and waits 1500; null (nothing bound) starts at once and
                // waits 2000.
                val delayTime = when {
                    playbackDelay != null && playbackDelay > 2000L -> {
                        delay(playbackDelay - 2000L)
                        2000L
                    }

                    playbackDelay != null -> playbackDelay
                    else -> 2000L
                }
                val player = carouselRepository.player
                player.play()
                // A zero or negative delay falls back to 2000 here, so the artwork always stays up
                // for a while after play() is called.
                delay(delayTime.takeIf { it > 0 } ?: 2000L)
                // Progress is refreshed before the artwork fade, and controls appear only when
                // that fade finishes.
                carouselRepository.updateProgress()
                fadeInImage()
            }

        }

        /**
         * Returns at once when the artwork is fully opaque, so the player is then not released.
         * Otherwise it restores the artwork, releases the repository player, hides controls and
         * suspends the caller for 2 s. A missing image does not count as opaque.
         */
        suspend fun hideWithDelay() {
            if (image?.alpha == 1f) return

            image?.let { AnimationUtils.fadeIn(it, FADE_DURATION) }
            carouselRepository.release()
            setControlsVisible(false)
            delay(2000L)
        }

        /**
         * Despite its name this fades the artwork out to reveal the video, then calls onFadeInEnd;
         * with no image view there is no callback, so mute is not applied and controls stay
         * hidden.
         */
        private fun fadeInImage() {
            image?.let {
                AnimationUtils.fadeOut(it, FADE_DURATION, false, ::onFadeInEnd)
            }
        }

        /**
         * Mute is applied only after the artwork has gone, together with showing the controls.
         */
        private fun onFadeInEnd() {
            carouselRepository.applyMute()
            setControlsVisible(true)
        }

        /**
         * Also toggles the repository's current program view, so visibility spreads beyond this
         * row.
         */
        fun setControlsVisible(visible: Boolean) {
            playPause.isVisible = visible && bindAsset is VodAsset
            mute.isVisible = visible
            progressView?.isVisible = visible
            carouselRepository.getCurrentProgramView()?.isVisible = visible
        }

        /**
         * Drops bindAsset and autoplay so later control calls treat the row as non-VOD, detaches
         * the player from the view, and shows the opaque artwork only when a URL exists. It clears
         * the click listener and hides everything except the title.
         */
        fun bindPlaceholder(asset: PlaceholderAsset) {
            bindAsset = null
            autoplay = false

            carouselPlayer?.player = null

            image?.let {
                val image = asset.findBestImage()
                val url: String? = image?.fullHDUrl
                ImageLoader.loadImage(it, url) {
                    centerCropImage(this)
                }
                it.alpha = 1f
                it.isVisible = !url.isNullOrBlank()
                it.setOnClickListener(null)
            }
            ViewUtils.setOptionalText(title, asset.title.takeNotBlank)
            subtitle.isVisible = false
            owner.isVisible = false
            logo.isVisible = false
            assetLabel?.isVisible = false
            discoverButton.isVisible = false
            playPause.isVisible = false
            mute.isVisible = false
            progressView?.isVisible = false
        }

        fun getAssetLabel(): TextView? = assetLabel

        fun getBindAsset(): ShortAsset? = bindAsset

        fun getDiscoverButton(): MaterialButton = discoverButton

        fun getImage(): ShapeableImageView? = image

        fun getInfoContainer(): ConstraintLayout = infoContainer

        fun getLogo(): ImageView = logo

        fun getMute(): FontImageView = mute

        fun getOwner(): ImageView = owner

        fun getPlayPause(): FontImageView = playPause

        fun getSubtitle(): TextView = subtitle

        fun getTitle(): TextView = title

        fun isAutoplay(): Boolean = autoplay

        fun setAutoplay(isAutoplay: Boolean) {
            autoplay = isAutoplay
        }

        fun setBindAsset(bindAsset: ShortAsset?) {
            this.bindAsset = bindAsset
        }

        /**
         * The discover button's label and its callback flag both depend on this value, so it is
         * rebound together with the flag.
         */
        fun bindAutoplay(asset: ShortAsset, autoplay: Boolean) {
            this.autoplay = autoplay
            bindDiscoverButton(discoverButton, asset, autoplay)
        }


    }

    /**
     * Copies bottomMarginOffset into the info container only when it differs, so unchanged rows
     * skip a layout pass; a missing MarginLayoutParams reads as 0.
     */
    private fun updateHolderMargin(holder: CarouselViewHolder) {
        val currentLp = holder.getInfoContainer().layoutParams as? ViewGroup.MarginLayoutParams

        val currentMargin = currentLp?.bottomMargin ?: 0
        if (currentMargin != bottomMarginOffset) {
            val lp = holder.getInfoContainer().layoutParams as ConstraintLayout.LayoutParams
            lp.bottomMargin = bottomMarginOffset
            holder.getInfoContainer().layoutParams = lp
        }
    }

    /**
     * Shared by every row; onBindViewHolder applies it to each bound holder.
     */
    private var bottomMarginOffset = 0

    private fun bindHolder(holder: CarouselViewHolder, assetData: AssetData) {

        val asset2 = assetData.programOrEpisode
        holder.setBindAsset(asset2)


        val image = asset2.findBestImage()

        // Falls back to the series title image when the program or episode has none.
        val titleImage = asset2.images.getTitleImage() ?: assetData.series?.images?.getTitleImage()

        val url = image?.fullHDUrl
        holder.getImage()?.let {
            ImageLoader.loadImage(it, url) {
                centerCropImage(this)
            }
            it.isVisible = !url.isNullOrBlank()
            // onBindViewHolder replaces this listener with the onCardClick one; both select the
            // asset only on mobile.
            it.setOnClickListener {
                onItemClick(holder, asset2, it)
            }
        }

        // The logo needs both images and an artwork-type main image, e.g. a title image with a
        // non-artwork main image leaves the logo hidden and lets the text title show.
        val loadable = titleImage != null && image != null && image.type?.isArtwork() == true

        if (loadable) {
            ImageLoader.loadUrl(holder.getLogo(), titleImage?.urlFromView(holder.getLogo()))
        }
        holder.getLogo().isVisible = loadable

        val isLogoVisible = holder.getLogo().isVisible
        // The text checked here is whatever the view held before this bind; bindTitle later sets
        // the new text and recomputes visibility with the same logo rule.
        val noTitle = holder.getTitle().text.isNullOrBlank()
        holder.getTitle().isVisible = !(isLogoVisible || noTitle)

    }

    private fun onItemClick(holder: CarouselViewHolder, asset2: ShortAsset, view: View) {
        if (isMobile) selectAsset(holder, asset2)
    }

    /**
     * One listener on the shared player serves all rows, so play or pause anywhere updates every
     * attached row's icons.
     */
    init {
        carouselRepository.player.addListener(object : Player.Listener {
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                refreshControls()
            }
        })
    }

    /**
     * Holders currently attached to the window; added on attach, removed on detach or recycle.
     */
    private val boundHolders = mutableSetOf<CarouselViewHolder>()
    /**
     * Invoked after a newly attached holder's icons are refreshed.
     */
    private var onHolderAttached: ((CarouselViewHolder) -> Unit)? = null

    fun setOnHolderAttached(listener: ((CarouselViewHolder) -> Unit)?) {
        onHolderAttached = listener
    }

    private fun bindContent(
        holder: CarouselViewHolder,
        asset: ShortAsset,
    ) {
        // bindTitle must run after bindHolder because it reads the logo visibility set there.
        bindTitle(holder, asset)

        bindSubtitle(holder.getSubtitle(), asset)

        bindOverlayImage(holder.getOwner(), asset)

        holder.getImage()?.contentDescription = asset.title
        holder.getAssetLabel()?.let {
            AssetLabelBinder.bindLabel(it, AssetLabels.getLabel(asset))
        }

    }

    /**
     * Picks the icon and translated description from the repository's muted state.
     */
    private fun updateMuteButton(mute: FontImageView, isMuted: Boolean) {
        val untouchedIconCode= "e94f"
        val stopIconCode = "e94e"
        val iconCode = if (isMuted) untouchedIconCode else stopIconCode
        mute.setIconResId(iconCode)

        val untouchedDesc= "sg.ui.action.sound"
        val stop= "sg.ui.action.sound.mute"

        val contentDescription = translator.translateArgs(if (isMuted) untouchedDesc else stop)
        mute.contentDescription =contentDescription
    }

    private fun updatePlayPauseButton(playPause: FontImageView, isPlaying: Boolean) {
        val pauseCode = "e9ef"
        val untouchedCode = "e9ed"
        val iconCode = if (isPlaying) pauseCode else untouchedCode
        playPause.setIconResId(iconCode)
    }

    /**
     * Prefers each genre's label over its title, translates it and drops blank results. It keeps
     * the first four and joins them with four spaces, e.g. [Drama, "", Crime] gives "Drama
     * Crime"; no genres give null and the subtitle hides.
     */
    private fun buildSubtitle(asset: ShortAsset): String? = AssetInfoUtils.getGenres(asset)?.mapNotNull { it.label ?: it.title }?.map { translator.translateArgs(it) }?.filter { it.isNotBlank() }
            ?.take(VISIBLE_GENRES_COUNT)?.joinToString(separator = "    ")

    /**
     * Hidden before the lookup so a recycled row does not show the previous asset's overlay. It is
     * shown only for a non-blank URL and never for a ShortChannel, and the overlay passed along is
     * null when the asset has none.
     */
    private fun bindOverlayImage(owner: ImageView, asset: ShortAsset) {
        owner.isVisible = false
        val overlay = asset.overlays.firstOrNull()
        owner.viewScope().launch {
            val overlayImage = OverlayText.getImageUrl(overlay, assetDataCollector, asset)
            ImageLoader.loadUrl(owner, overlayImage)

            owner.isVisible = !overlayImage.isNullOrBlank() && asset !is ShortChannel
        }
    }

    private fun bindSubtitle(subtitle: TextView, asset: ShortAsset) {

        subtitle.text = buildSubtitle(asset)
        subtitle.isVisible = !subtitle.text.isNullOrBlank()
    }

    private fun bindTitle(
        holder: CarouselViewHolder,
        asset: ShortAsset,
    ) {
        val titleView = holder.getTitle()
        val assetTitle =asset.title
        titleView.text = assetTitle

        val threshold = TITLE_LENGTH_THRESHOLD
        val size = if (assetTitle.length > threshold) TITLE_SIZE_SMALL else TITLE_SIZE_BIG

        titleView.textSize = size

        val isVisible = assetTitle.isNotBlank() && !holder.getLogo().isVisible
        titleView.isVisible = isVisible
    }

    private fun centerCropImage(req: ImageRequest) {
        ImageLoader.applyScaleType(req, ImageView.ScaleType.CENTER_CROP)
    }

    private fun onCardClick(holder: CarouselViewHolder, asset: ShortAsset, view: View) {
        if (isMobile) selectAsset(holder, asset)
    }

    fun getBottomMarginOffset() = bottomMarginOffset

    /**
     * Searches only attached holders, so positions off screen return null.
     */
    fun findHolderAt(position: Int): CarouselViewHolder? {
        return boundHolders.find { it.bindingAdapterPosition == position }
    }

    fun getItemAt(position: Int): AssetData? = items.getOrNull(position)

    /**
     * Reads mute and playing state once and applies it to every attached row.
     */
    private fun refreshControls() {
        val isMuted = carouselRepository.isMuted
        val isPlaying = carouselRepository.player.isPlaying

        boundHolders.forEach {
            updateMuteButton(it.getMute(), isMuted)
            updatePlayPauseButton(it.getPlayPause(), isPlaying)
        }
    }

    /**
     * Pauses and rewinds the shared player before hiding the overlay and refreshing icons, then
     * reports the holder's autoplay flag.
     */
    private fun selectAsset(holder: CarouselViewHolder, asset: ShortAsset) {
        carouselRepository.player.pause()
        carouselRepository.player.seekToDefaultPosition()
        holder.hideOverlayControls()
        refreshControls()
        callback.onAssetSelected(asset, holder.isAutoplay(), null)
    }

    /**
     * The mute button flips mute through togglePlayback, and the play-pause button goes to
     * onInfoClicked.
     */
    private fun setupControlClicks(holder: CarouselViewHolder) {
        holder.getMute().setOnClickListener(::togglePlayback)
        holder.getPlayPause().setOnClickListener(::onInfoClicked)
    }

    private fun togglePlayback(view: View) {
        carouselRepository.setMuted(!carouselRepository.isMuted)
        refreshControls()
    }

    private fun onInfoClicked(view: View) {
        callback.onInfoRequested()
        refreshControls()
    }

    /**
     * A missing item or a null programOrEpisode returns early, leaving the holder's previous
     * content. Autoplay and the discover button are reset so only a later bindAutoplay restores
     * them. The artwork is forced opaque and visible, overriding the URL-based visibility
     * bindHolder set.
     */
    override fun onBindViewHolder(holder: CarouselViewHolder, position: Int) {
        val item = getItemAt(position) ?: return
        val asset = item.programOrEpisode?: return
        if (asset is PlaceholderAsset) {
            holder.bindPlaceholder(asset)
            return
        }
        holder.setAutoplay(false)
        holder.getDiscoverButton().isVisible = false

        bindHolder(holder, item)
        bindContent(holder, asset)

        setupControlClicks(holder)
        updateMuteButton(holder.getMute(), carouselRepository.isMuted)
        updatePlayPauseButton(holder.getPlayPause(), carouselRepository.player.isPlaying)

        holder.getPlayPause().isVisible = false
        holder.getMute().isVisible = false
        updateHolderMargin(holder)

        holder.getImage()?.let {
            it.alpha = 1f
            it.isVisible = true
            it.setOnClickListener {
                onCardClick(holder, asset, it)
            }
        }


    }

    /**
     * The button is visible and enabled only when DeviceUtils allows discovery; the label and the
     * flag passed on click both follow autoplay.
     */
    private fun bindDiscoverButton(
        discoverButton: MaterialButton,
        asset: ShortAsset,
        autoplay: Boolean,
    ) {
        val deviceCanDiscover = DeviceUtils.canDiscover(discoverButton.context)
        val discoverText = translator.translateArgs(if (autoplay) "sg.ui.action.watch" else "sg.ui.action.discover")
        discoverButton.setText(discoverText)
        discoverButton.setVisibility(if (deviceCanDiscover) View.VISIBLE else View.GONE)
        discoverButton.setEnabled(deviceCanDiscover)
        discoverButton.setOnClickListener {
            onDiscoverClicked(asset, autoplay, it)
        }
    }

    private fun onDiscoverClicked(asset: ShortAsset, autoplay: Boolean, view: View) {
        callback.onAssetSelected(asset, autoplay, null)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CarouselViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(ResourceLayouts.carouselItem, parent, false)
        return CarouselViewHolder(view)
    }

    /**
     * Icons are refreshed on attach because the player state may have changed while the row was
     * off screen.
     */
    override fun onViewAttachedToWindow(holder: CarouselViewHolder) {
        super.onViewAttachedToWindow(holder)
        boundHolders.add(holder)

        updateMuteButton(holder.getMute(), carouselRepository.isMuted)
        updatePlayPauseButton(holder.getPlayPause(), carouselRepository.player.isPlaying)

        onHolderAttached?.invoke(holder)
    }

    override fun onViewDetachedFromWindow(holder: CarouselViewHolder) {
        super.onViewDetachedFromWindow(holder)
        boundHolders.remove(holder)
    }

    /**
     * Also removed on recycle so a recycled holder can never be found by position.
     */
    override fun onViewRecycled(holder: CarouselViewHolder) {
        super.onViewRecycled(holder)
        boundHolders.remove(holder)
    }

    override fun getItemCount(): Int = items.size

    /**
     * The offset can be negative, e.g. extra 120 with a row offset of 40 gives 80. Only the holder
     * at lastPosition is updated now; other rows pick it up when rebound.
     */
    fun applyBottomMargin(extraBottomMargin: Int, lastPosition: Int) {
        bottomMarginOffset = extraBottomMargin - carouselDiscoveryRowOffset
        findHolderAt(lastPosition)?.let { updateHolderMargin(it) }
    }

    /**
     * Mutates the list given at construction, then rebinds every row.
     */
    fun replaceItems(newItems: List<AssetData>) {
        items.clear()
        items += newItems
        notifyDataSetChanged()
    }

    /**
     * Does nothing when no attached holder sits at that position.
     */
    fun setHolderControlsVisible(position: Int, visible: Boolean) {
        findHolderAt(position)?.setControlsVisible(visible)
    }

}
