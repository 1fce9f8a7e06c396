/*
 * Checks DiscoveryRow.isTitleSectionVisible through a helper that varies only the render type, the
 * more link, showTitle and the description. A more link, showTitle or a non-blank description
 * shows the section, while a description of only a space does not.
 */
package app.norvator.tv.norvator.model.tvapi

import app.norvator.tv.norvator.model.tvapi.response.DiscoveryRowMore
import org.junit.Assert.assertEquals
import org.junit.Test

class DiscoveryRowTest {

    private fun row(renderType: RenderType = RenderType.Regular, more: DiscoveryRowMore? = null, showTitle: Boolean = false, desc: String? = null) =
        DiscoveryRow(
            "Row", DiscoveryRowType.ASSETS, AdapterImageType.LANDSCAPE, "q", ClickAction.DETAILS, showTitle, Style.REGULAR, 0,
            false, false, false, false, renderType, more, null, null, desc, null, "id"
        )

    @Test
    fun aRowShowsItsTitleSectionForMoreATitleOrADescription() {
        assertEquals(listOf(false, true, true, true, false), listOf(
            row(), row(more = DiscoveryRowMore(null, null)), row(showTitle = true), row(desc = "About"), row(desc = " ")
        ).map { it.isTitleSectionVisible })
    }
}
