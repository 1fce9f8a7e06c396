/*
 * Builds the action buttons of a details entry from a DetailsItem. The host must call setup once
 * before setDetails, because setDetails reads the lateinit model, translator and config. Each
 * setDetails call rebuilds the buttons. In details mode each action gets its own button. Otherwise
 * a single translated button passes the whole action list and the asset to callback.showActions.
 * The record and download actions go out through the same callback. release drops the buttons and
 * the callback, so any later action reaches no callback.
 */
package app.norvator.tv.norvator.tvapi.details.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.core.view.children
import app.config.ConfigSource
import app.core.PermissionManager
import app.core.TranslationService
import app.norvator.tv.norvator.model.tvapi.DetailsItem
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.model.tvapi.ShortPvr
import app.norvator.tv.norvator.model.tvapi.ShortSeriesEpg
import app.norvator.tv.norvator.tvapi.details.DetailsAdapter
import com.google.android.material.button.MaterialButton
import models.DetailsActionModel
import tv.norvator.download_to_go.exoplayer.model.DownloadState

/**
 * The actions of a details entry: recording a broadcast when the app records, and downloading
 * when it downloads and the item may be downloaded. The details header shows each action as a
 * button; an episode shows one button that lists them.
 */
class DetailsActionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    /**
     * An action: its label and what it does.
     */
    class Action(val title: String, val perform: () -> Unit)

    private lateinit var actionModel: DetailsActionModel
    private lateinit var translator: TranslationService
    private lateinit var permissionManager: PermissionManager
    private lateinit var config: ConfigSource
    /**
     * Nullable so that release can clear it; every use goes through ?., so a cleared callback just
     * makes actions do nothing.
     */
    private var callback: DetailsAdapter.DetailsCallback? = null
    /**
     * True means one button per action; false means a single button that opens the list.
     */
    private var isDetails: Boolean = true

    init {
        orientation = HORIZONTAL
    }

    fun setup(
        actionModel: DetailsActionModel,
        translator: TranslationService,
        permissionManager: PermissionManager,
        config: ConfigSource,
        callback: DetailsAdapter.DetailsCallback,
        isDetails: Boolean,
    ) {
        this.actionModel = actionModel
        this.translator = translator
        this.permissionManager = permissionManager
        this.config = config
        this.callback = callback
        this.isDetails = isDetails
    }

    /**
     * Starts by removing every earlier button, so binding the view again for another item never
     * stacks buttons.
     */
    fun setDetails(item: DetailsItem) {
        removeAllViews()
        // An episode, when present, takes the place of the short asset for both the actions and
        // the callback.
        val asset = item.episode ?: item.shortAsset
        val actions = actionsFor(item, asset)
        // With no actions the whole view is GONE and takes no space.
        visibility = if (actions.isEmpty()) GONE else VISIBLE
        if (isDetails) {
            actions.forEach { action -> addButton(action.title, action.perform) }
        } else if (actions.isNotEmpty()) {
            addButton(translator.translate("sg.ui.content.moreinfo")) { callback?.showActions(actions, asset) }
        }
    }

    fun release() {
        removeAllViews()
        callback = null
    }

    private fun actionsFor(item: DetailsItem, asset: ShortAsset): List<Action> {
        val actions = mutableListOf<Action>()
        // Recording is offered only for the three broadcast-like asset kinds and only when PVR is
        // on in the config. It comes first in the list.
        if (config.isPvr && (asset is ShortEpg || asset is ShortSeriesEpg || asset is ShortPvr)) {
            actions += Action(actionModel.recordLabel(item)) { record(asset) }
        }
        // Download is added after record, so the order is always record, then download.
        if (config.isDownloadToGo && item.shouldShowDownloadActionView) {
            actions += Action(actionModel.downloadLabel(item)) { showDownload(item.downloadState, asset) }
        }
        return actions
    }

    /**
     * Recording needs a signed-in user; otherwise the login opens instead.
     */
    private fun record(asset: ShortAsset) {
        // When redirectToLogin returns false, nothing is recorded.
        if (!permissionManager.redirectToLogin(PAGE)) return
        // A ShortPvr goes to recordPvr; every other asset goes to onAssetRecorded.
        if (asset is ShortPvr) callback?.recordPvr(asset) else callback?.onAssetRecorded(asset)
    }

    /**
     * A download not yet made is asked for as queued. The buttons stay off until the details
     * page lets them be clicked again.
     */
    private fun showDownload(state: DownloadState?, asset: ShortAsset) {
        // A missing state is sent as QUEUED. The lambda handed to the callback turns every button
        // in this view on or off together.
        callback?.showDownloadState(state ?: DownloadState.QUEUED, asset) { isClickable ->
            children.forEach { it.isEnabled = isClickable }
        }
    }

    private fun addButton(title: String, onClick: () -> Unit) {
        addView(MaterialButton(context).apply {
            text = title
            setOnClickListener { onClick() }
        })
    }

    private companion object {
        /**
         * The page name handed to redirectToLogin.
         */
        const val PAGE = "details"
    }
}
