// Stand-in for the Firebase Remote Config fetch that the login starts. The remote configuration
// service is not rebuilt: there are no remote values here, so the app keeps its own defaults.
package settings

class RemoteConfigProvider {

    /**
     * When the last fetch ran, in milliseconds; null before the first.
     */
    var lastFetchMillis: Long? = null
        private set

    fun fetch() {
        lastFetchMillis = System.currentTimeMillis()
    }
}
