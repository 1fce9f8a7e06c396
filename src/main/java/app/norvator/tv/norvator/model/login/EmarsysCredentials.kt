/*
 * Per-market push credentials, with an emptiness check that also narrows nullability for the
 * compiler.
 */
package app.norvator.tv.norvator.model.login

import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.contract

/**
 * Push-SDK credentials of one market: the application code and the id of the contact field.
 */
data class EmarsysCredentials(
    val applicationId: String?,
    val contactFieldId: Int?
)

/**
 * True when there are no credentials or they carry no application code.
 */
@OptIn(ExperimentalContracts::class)
fun EmarsysCredentials?.isEmpty(): Boolean {
    /**
     * Once isEmpty() returns false, the compiler treats the receiver as non-null.
     */
    contract { returns(false) implies (this@isEmpty != null) }
    return this == null || applicationId.isNullOrBlank()
}
