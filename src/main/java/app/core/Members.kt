package app.core

import app.norvator.tv.norvator.model.tvapi.Member
import app.norvator.tv.norvator.model.tvapi.Result

/**
 * The account's members (profiles).
 */
interface Members {
    suspend fun fetchMembers(): Result<List<Member>>
}
