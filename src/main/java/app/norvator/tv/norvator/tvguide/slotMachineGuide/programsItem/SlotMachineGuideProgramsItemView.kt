/*
 * A vertical scroll view with one text cell per programme, 3 dp tall for each minute it lasts.
 * bind recycles first, loads the day's programmes and then follows the shared subject until the
 * next recycle. Scrolls by the user publish a time tagged with this reel's id. Incoming events
 * from other reels, or events that carry no tag, scroll this reel to their time, and the syncing
 * flag keeps those scrolls from being published back.
 */
package app.norvator.tv.norvator.tvguide.slotMachineGuide.programsItem

import analytics.AssetAmplitudeData
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import app.di.tvguide.GuideViewModel
import app.di.tvguide.ScrollTimestamp
import app.injection2.AssetItemSizeFinder
import app.norvator.tv.norvator.R
import app.norvator.tv.norvator.model.channel.BouquetChannelModel
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.tvapi.AssetActions
import datetime.DateTimeUtil
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import lifecycle.lifecycleScope
import reactive.Subject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * One channel's programmes of a day as a reel, each as tall as it lasts. All reels of the guide
 * scroll together: scrolling one publishes the time it shows, and the others move to that time.
 */
class SlotMachineGuideProgramsItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ScrollView(context, attrs) {

    private val programsLayout = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    /**
     * Pixels per minute: at density 2.0 this is 6 px, so an hour is 360 px tall.
     */
    private val pxPerMinute = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DP_PER_MINUTE, resources.displayMetrics)
    /**
     * Start times use 24-hour hours and minutes in the default locale.
     */
    private val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
    private var subject: Subject<ScrollTimestamp>? = null
    private var dayStart = 0L
    /**
     * The hash of the channel id, used to recognise this reel's own events on the subject.
     */
    private var reelId = 0
    /**
     * True while scrollToTime scrolls; scrollTo calls onScrollChanged synchronously, which skips
     * publishing during that time.
     */
    private var syncing = false
    private var job: Job? = null

    init {
        isVerticalScrollBarEnabled = false
        addView(programsLayout, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun bind(
        channel: BouquetChannelModel,
        selectedDate: Long,
        scrollTimestampSubject: Subject<ScrollTimestamp>,
        startTimestamp: Long,
        viewModel: GuideViewModel?,
        sizeFinder: AssetItemSizeFinder
    ) {
        // Drops the last channel's job and cells first, so a reused view never shows two channels
        // at once.
        recycle()
        subject = scrollTimestampSubject
        // The day starts at timestampAt(selectedDate, 0), and the programmes requested cover the
        // following 24 hours.
        dayStart = DateTimeUtil.timestampAt(selectedDate, 0)
        reelId = channel.channelAsset.id.hashCode()
        job = lifecycleScope.launch {
            // With a null view model there are no programmes, and the reel stays empty.
            val programs = viewModel?.programsFor(channel.channelAsset.id, dayStart, dayStart + TimeUnit.DAYS.toMillis(1)).orEmpty()
            programs.forEachIndexed { index, program -> programsLayout.addView(programCell(channel, program, index, sizeFinder.itemWidth())) }
            // Posted so the cells are laid out first; before layout the content has no height, and
            // ScrollView would clamp the scroll to 0.
            post { scrollToTime(startTimestamp) }
            // collect suspends for as long as the job lives; the cancel in recycle is what ends
            // it.
            scrollTimestampSubject.stream.collect { event ->
                if (event !is ScrollTimestamp.Timestamp || event.scrollingChannel != reelId) scrollToTime(event.timestamp)
            }
        }
    }

    /** Stops following the guide's time and drops the programmes, before the reel shows another channel. */
    fun recycle() {
        // Cancelling first stops the subject's events from scrolling a reel whose cells are being
        // removed.
        job?.cancel()
        job = null
        subject = null
        programsLayout.removeAllViews()
    }

    override fun onScrollChanged(left: Int, top: Int, oldLeft: Int, oldTop: Int) {
        super.onScrollChanged(left, top, oldLeft, oldTop)
        // Skips scrolls made by scrollToTime and changes with no vertical move.
        if (syncing || top == oldTop) return
        // Pixels become minutes after dayStart: at 6 px per minute, top 720 is 120 minutes, two
        // hours after dayStart.
        subject?.publish(ScrollTimestamp.Timestamp(dayStart + TimeUnit.MINUTES.toMillis((top / pxPerMinute).toLong()), reelId))
    }

    private fun scrollToTime(timestamp: Long) {
        if (timestamp <= 0) return
        // Positions count from the start of the first cell's programme, read from its tag; with no
        // cells, dayStart is used.
        val firstStart = (programsLayout.getChildAt(0)?.tag as? ShortEpg)?.startTime ?: dayStart
        // toMinutes truncates, and earlier times are clamped to the top: a time 30 minutes before
        // the first start gives 0.
        val minutes = TimeUnit.MILLISECONDS.toMinutes(timestamp - firstStart).coerceAtLeast(0)
        syncing = true
        // At 6 px per minute, 90 minutes scrolls to 540 px; ScrollView clamps values past the end.
        scrollTo(0, (minutes * pxPerMinute).toInt())
        syncing = false
    }

    private fun programCell(channel: BouquetChannelModel, program: ShortEpg, index: Int, width: Int) = TextView(context).apply {
        // scrollToTime reads the first programme's start from this tag.
        tag = program
        // Short or zero-length programmes get at least ten minutes of height: at 6 px per minute a
        // 4-minute slot is 60 px, not 24.
        val minutes = TimeUnit.MILLISECONDS.toMinutes(program.endTime - program.startTime).coerceAtLeast(MIN_MINUTES)
        layoutParams = LinearLayout.LayoutParams(width, (minutes * pxPerMinute).toInt())
        text = "${timeFormat.format(Date(program.startTime))} ${program.title}"
        setTextColor(resources.getColor(R.color.titleColor, null))
        setBackgroundResource(R.drawable.list_item_background)
        isFocusable = true
        setOnClickListener {
            // index is the programme's position in the day's list, logged with the channel title.
            AssetActions.openAsset(context, program, AssetAmplitudeData(null, channel.channelAsset.title, index))
        }
    }

    private companion object {
        const val DP_PER_MINUTE = 3f
        const val MIN_MINUTES = 10L
    }
}
