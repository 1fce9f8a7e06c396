/*
 * Turns each download event into UI feedback by first refreshing the status view with the item's
 * title, subtitle and done flag, then showing a translated snackbar.
 */
package app.download

import app.dialogs.DialogManager
import kotlinx.coroutines.flow.FlowCollector
import tv.norvator.download_to_go.exoplayer.model.DownloadEvent
import tv.norvator.download_to_go.exoplayer.model.DownloadTextFormatter

class ErrorMessageCollector(val settings: DownloadSettings) : FlowCollector<DownloadEvent> {

    override suspend fun emit(value: DownloadEvent) {
        settings.statusView.updateStatus(
                DownloadTextFormatter.title(value.item),
                DownloadTextFormatter.subtitle(value.item), value.done)

        // Events without an error key fall back to a generic key, so a snackbar appears for every
        // emitted event.
        val errorMessage: String = value.errorKey ?: "sg.ui.error.something.wrong"
        DialogManager.showSnackbar(settings.requireView(), settings.translator.translateArgs(errorMessage))
    }
}
