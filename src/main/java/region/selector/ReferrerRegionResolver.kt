package region.selector

object ReferrerRegionResolver {
    private const val REFERRER_PREFIX: String = "android-app://"
    private const val UPC: String = "nl.streamgroup.upcdirect"
    private const val HUNGARY: String = "HU"
    
    fun resolveRegion(referrer: String?): String? {
        // substringAfterLast returns the whole string when the prefix is missing, so a bare
        // package name also matches.
        return when (referrer?.substringAfterLast(REFERRER_PREFIX)) {
            UPC -> HUNGARY
            else -> null
        }
    }
}
