/*
 * Pins how CollectionRow.getType picks a layout. A numeric title in a VOD-related row, or no title
 * in an episode collection, gives SEASON. A named VOD- or more-like-related row gives SINGLE_GRID.
 * A row without flags, or a named row in an episode collection, stays SINGLE.
 */
package app.norvator.tv.norvator.model.tvapi

import org.junit.Assert.assertEquals
import org.junit.Test

class CollectionRowTest {

    private fun row(title: String?) = CollectionRow(title, null, null, "q", null, null)

    @Test
    fun aNumberedOrUntitledEpisodeRowIsASeasonAndARelatedVodRowAGrid() {
        assertEquals(DetailsAssetRow.Type.SEASON, row("2").getType(isVODRelatedRow = true))
        assertEquals(DetailsAssetRow.Type.SEASON, row(null).getType(isEpisodeCollection = true))
        assertEquals(DetailsAssetRow.Type.SINGLE, row(null).getType())
        assertEquals(DetailsAssetRow.Type.SINGLE_GRID, row("More").getType(isVODRelatedRow = true))
        assertEquals(DetailsAssetRow.Type.SINGLE_GRID, row("More").getType(isMoreLikeRelatedRow = true))
        assertEquals(DetailsAssetRow.Type.SINGLE, row("Extras").getType(isEpisodeCollection = true))
    }
}
