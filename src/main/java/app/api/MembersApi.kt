/*
 * Maps create, read, update and delete of members, plus the avatar list, onto Retrofit suspend
 * calls. The path id picks the member for updates and removals.
 */
package app.api

import app.norvator.tv.norvator.model.tvapi.Member
import app.norvator.tv.norvator.model.tvapi.MemberIcon
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * The account's members (profiles) on the TV API, and the avatars a member can pick.
 */
interface MembersApi {

    @GET("members")
    suspend fun getMembers(): List<Member>

    /** A member without an id is new. */
    @POST("members")
    suspend fun addMember(@Body member: Member): Member

    /**
     * The path id, not the body, selects which member is replaced; the answer is the member the
     * server stored.
     */
    @PUT("members/{id}")
    suspend fun updateMember(@Path("id") id: String, @Body member: Member): Member

    /**
     * Returns nothing, so success shows only in the call not throwing.
     */
    @DELETE("members/{id}")
    suspend fun removeMember(@Path("id") id: String)

    @GET("members/avatars")
    suspend fun getAvatars(): List<MemberIcon>
}
