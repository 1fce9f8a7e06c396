package models

/**
 * The strip of related rows on a details page: each row's key (its query, or the season row's key)
 * with its title, and the key of the row shown below the strip.
 */
data class RelatedRowsItem(val rows: List<Pair<String, String>>, val selectedKey: String)

/**
 * The season selector of a details page: the season titles and the index of the selected one.
 */
data class SeasonsItem(val seasons: List<String>, val selectedIndex: Int)
