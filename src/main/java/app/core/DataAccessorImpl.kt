/*
 * Implements Members by wrapping each MembersApi call in ResultFactory.safeApiCall, which builds
 * the Result callers receive.
 */
package app.core

import app.api.MembersApi
import app.di.members.ResultFactory
import app.norvator.tv.norvator.model.tvapi.Member
import app.norvator.tv.norvator.model.tvapi.MemberIcon
import app.norvator.tv.norvator.model.tvapi.Result

/**
 * Members read and written through the TV API.
 */
class DataAccessorImpl(private val api: MembersApi) : DataAccessor {

    override suspend fun fetchMembers(): Result<List<Member>> = ResultFactory.safeApiCall { api.getMembers() }

    override suspend fun saveMember(member: Member): Result<Member> = ResultFactory.safeApiCall {
        // A blank id, empty or spaces only, creates the member by POST; any other id updates it by
        // PUT, e.g. id "7" calls updateMember("7", member).
        if (member.id.isBlank()) api.addMember(member) else api.updateMember(member.id, member)
    }

    override suspend fun removeMember(id: String): Result<Unit> = ResultFactory.safeApiCall { api.removeMember(id) }

    override suspend fun fetchAvatars(): Result<List<MemberIcon>> = ResultFactory.safeApiCall { api.getAvatars() }
}
