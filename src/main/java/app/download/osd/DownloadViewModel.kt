package app.download.osd

/**
 * The action sheet shares the downloads view model.
 */
typealias DownloadViewModel = app.download.DownloadsViewModel
