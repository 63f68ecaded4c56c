/*
 * Declares one Retrofit endpoint that posts a review as a form-encoded body with rating and
 * comment fields. The RequestContext rides along as the request's tag and is not sent.
 */
package api

import com.zenvevex.api.entity.ResultMessage
import com.zenvevex.api.entity.v1.ApiResponse
import http.auth.RequestContext
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Tag

/** A tester's review of a distribution. */
interface DistributionApi {
    @FormUrlEncoded
    @POST("distributions/{id}/reviews")
    fun postReview(
        @Path("id") distributionId: String, @Field("rating") rating: Int, @Field("comment") comment: String,
        @Tag requestContext: RequestContext,
    ): Call<ApiResponse<ResultMessage>>
}
