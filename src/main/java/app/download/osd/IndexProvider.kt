/*
 * Exposes a single integer index for implementers to report.
 */
package app.download.osd

interface IndexProvider {
    val index: Int
}
