/*
 * Each call returns a Result instead of the bare value, so callers check it for success.
 */
package app.core

import app.norvator.tv.norvator.model.tvapi.Member
import app.norvator.tv.norvator.model.tvapi.MemberIcon
import app.norvator.tv.norvator.model.tvapi.Result

/**
 * The account's members (profiles).
 */
interface Members {
    suspend fun fetchMembers(): Result<List<Member>>

    /** Adds the member when its id is blank, else updates it; gives the stored member. */
    suspend fun saveMember(member: Member): Result<Member>

    /**
     * Takes the member's id, not the member.
     */
    suspend fun removeMember(id: String): Result<Unit>

    suspend fun fetchAvatars(): Result<List<MemberIcon>>
}
