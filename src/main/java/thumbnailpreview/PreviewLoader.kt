/*
 * Adds start and stop controls to a Loader.
 */
package thumbnailpreview

import loading.Loader

interface PreviewLoader : Loader {

    fun start()

    fun stop()
}
