/*
 * The consent adapter calls this with a clicked consent's id.
 */
package consentlist

fun interface ConsentListener {
    fun onConsentSelected(consentId: String)
}
