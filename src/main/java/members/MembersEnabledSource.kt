/*
 * Declares the contract for a stream of whether members are enabled.
 */
package members

import kotlinx.coroutines.flow.Flow

/**
 * Tells whether the account's members (profiles) are in use, now and after each change.
 */
interface MembersEnabledSource {
    fun observe(): Flow<Boolean>
}
