package campaignbutton

/**
 * A button of a campaign the user pressed, and when (epoch milliseconds).
 */
data class CampaignButtonEvent(val campaignId: String, val buttonId: String, val timestamp: Long)
