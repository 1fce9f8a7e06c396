package campaign

/**
 * A campaign the user was shown, and when (epoch milliseconds).
 */
data class CampaignEvent(val campaignId: String, val timestamp: Long)
