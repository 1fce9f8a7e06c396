/*
 * Builds action button labels for a details item from its download and recording state.
 * recordLabel uses the remove text only when the item is both recorded and deletable; otherwise it
 * uses the cancel text.
 */
package models

import app.core.TranslationService
import app.norvator.tv.norvator.model.tvapi.DetailsItem
import tv.norvator.download_to_go.exoplayer.model.DownloadState

/**
 * The labels of a details entry's actions, in the user's language.
 */
class DetailsActionModel(private val translator: TranslationService) {

    /**
     * Before any download the item's own action text; then what the download offers or how far
     * it is.
     */
    fun downloadLabel(item: DetailsItem): String = when (item.downloadState) {
        null -> item.textForActionButton
        // A completed download offers to watch it.
        DownloadState.COMPLETED -> translator.translateArgs("sg.ui.action.watch")
        // Any state not matched here, such as one in progress, gets the status label with the
        // download progress, or 0 when the progress is unknown.
        DownloadState.EXPIRED -> translator.translateArgs("sg.ui.action.download.renew")
        else -> translator.translateArgs("sg.ui.download.status", item.progressOfDownload ?: 0)
    }

    /**
     * Removing a recording that can be deleted, else recording or unscheduling it.
     */
    fun recordLabel(item: DetailsItem): String =
        if (item.isRecorded && item.isDeletable) item.removeRecordingText else item.cancelRecordingText
}
