/*
 * The adapter picks a holder type per subclass, matching consents by id and headings by whole
 * value.
 */
package consentlist

/**
 * A row of the consent list: a heading over the consents of one kind, or a consent with its
 * current answer.
 */
sealed class ConsentItem {
    data class Type(val title: String) : ConsentItem()

    data class Consent(val id: String, val title: String, val state: String) : ConsentItem()
}
