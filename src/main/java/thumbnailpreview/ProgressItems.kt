/*
 * Returns the first item with startTime <= position < endTime, else null.
 */
package thumbnailpreview

fun List<ProgressItem>.findProgressItemAt(position: Long): ProgressItem? = this.find { position in it.startTime until it.endTime }
