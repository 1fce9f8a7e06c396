/*
 * Declares a suspending Retrofit call that POSTs media parameters to assets/{id}/download and
 * returns the response as a MediaUrl.
 */
package app.download2

import app.norvator.tv.norvator.model.player.requests.MediaParametersRequest
import app.norvator.tv.norvator.model.player.response.MediaUrl
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

interface DownloadApi {

  @POST("assets/{id}/download")
  suspend fun requestDownloadUrl(
    @Path("id") id: String,
    @Body body: MediaParametersRequest,
  ): MediaUrl
}
