/*
 * Two constants, SINGLE and SERIES, with no fields or methods of their own.
 */
package recordings

/**
 * What a series recording covers: the single episode or the whole series.
 */
enum class EpisodeChoice {
    SINGLE,
    SERIES
}
