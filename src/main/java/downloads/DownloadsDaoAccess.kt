package downloads

/**
 * Access to the downloads database; the stop marker controller is handed it by its factory.
 */
class DownloadsDaoAccess
