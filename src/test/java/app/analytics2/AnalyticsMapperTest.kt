/*
 * Checks that AnalyticsMapper turns button and plain campaign events into string maps, keeping
 * input order and writing millisecond timestamps as UTC ISO-8601 instants.
 */
package app.analytics2

import campaign.CampaignEvent
import campaignbutton.CampaignButtonEvent
import org.junit.Assert.assertEquals
import org.junit.Test

class AnalyticsMapperTest {

    @Test
    fun campaignEventsBecomeMapsInOrderWithUtcTimestamps() {
        // 1_000L is exactly one second after 0L, so the two expected stamps differ only in the
        // seconds field.
        assertEquals(
            listOf(
                mapOf("campaignId" to "c1", "buttonId" to "b1", "timestamp" to "1970-01-01T00:00:00Z"),
                mapOf("campaignId" to "c2", "buttonId" to "b2", "timestamp" to "1970-01-01T00:00:01Z")
            ),
            AnalyticsMapper.toMapList(listOf(CampaignButtonEvent("c1", "b1", 0L), CampaignButtonEvent("c2", "b2", 1_000L)))
        )
        assertEquals(
            listOf(mapOf("campaignId" to "c3", "timestamp" to "1970-01-01T00:00:00Z")),
            AnalyticsMapper.toSimpleMapList(listOf(CampaignEvent("c3", 0L)))
        )
    }
}
