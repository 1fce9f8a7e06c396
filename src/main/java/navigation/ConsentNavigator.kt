/*
 * Declares the two calls the consent list makes on its host.
 */
package navigation

/**
 * The host of the consent list: it closes the list and opens the consent picked in it.
 */
interface ConsentNavigator {
    fun close()
    fun selectConsent(consentId: String)
}
