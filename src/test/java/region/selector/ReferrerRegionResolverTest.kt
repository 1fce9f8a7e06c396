package region.selector

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ReferrerRegionResolverTest {

    @Test
    fun theUpcReferrerMeansHungary() {
        assertEquals("HU", ReferrerRegionResolver.resolveRegion("android-app://nl.streamgroup.upcdirect"))
        assertEquals("HU", ReferrerRegionResolver.resolveRegion("nl.streamgroup.upcdirect"))
        // Any other referrer, and a missing one, resolve to no region.
        assertNull(ReferrerRegionResolver.resolveRegion("android-app://com.other.app"))
        assertNull(ReferrerRegionResolver.resolveRegion(null))
    }
}
