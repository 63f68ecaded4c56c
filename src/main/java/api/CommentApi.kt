/*
 * Declares the Retrofit endpoints for a distribution's comments and for the account's comment
 * mutes. Each method only builds a Call, which the caller must execute or enqueue. Every method
 * attaches a RequestContext to the OkHttp request as a tag, not as a parameter sent to the server.
 * Comments are addressed by the distribution's string id and an integer comment id. Mutes are
 * listed and removed under comment_mutes by their own id.
 */
package api

import com.zenvevex.api.entity.Comment
import com.zenvevex.api.entity.v1.ApiResponse
import com.zenvevex.api.entity.v1.PaginatedResponse
import com.zenvevex.api.entity.ResultMessage
import com.zenvevex.api.entity.v2.CommentMutesResponse
import com.zenvevex.api.entity.v2.ViolationReportUrlResponse
import http.auth.RequestContext
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Tag

/** A distribution's comment board: read, post with images, delete, report, and mute the devices that wrote them. */
interface CommentApi {
    /**
     * The page number is passed through as given. The result wraps one PaginatedResponse page of
     * comments.
     */
    @GET("distributions/{id}/comments")
    fun getComments(
        @Path("id") distributionId: String, @Query("page") page: Int, @Tag requestContext: RequestContext,
    ): Call<ApiResponse<PaginatedResponse<Comment>>>

    /**
     * Retrofit leaves null environment or in_reply_to parts out of the multipart body and adds
     * each image part as built; an empty list adds none.
     */
    @Multipart
    @POST("distributions/{id}/comments")
    fun postComment(
        @Path("id") distributionId: String, @Part images: List<MultipartBody.Part>, @Part("message") message: RequestBody,
        @Part("environment") environment: RequestBody?, @Part("in_reply_to") inReplyTo: RequestBody?,
        @Tag requestContext: RequestContext,
    ): Call<ApiResponse<Comment>>

    @DELETE("distributions/{id}/comments/{comment}")
    fun delete(
        @Path("id") distributionId: String, @Path("comment") commentId: Int, @Tag requestContext: RequestContext,
    ): Call<ApiResponse<ResultMessage>>

    @GET("distributions/{id}/comments/{comment}/violation_report_url")
    fun fetchCommentViolationReportUrl(
        @Path("id") distributionId: String, @Path("comment") commentId: Int, @Tag requestContext: RequestContext,
    ): Call<ApiResponse<ViolationReportUrlResponse>>

    /**
     * The mute is requested through a comment of the distribution; the resulting mute is then
     * listed and removed through comment_mutes.
     */
    @POST("distributions/{id}/comments/{comment}/mute")
    fun mute(
        @Path("id") distributionId: String, @Path("comment") commentId: Int, @Tag requestContext: RequestContext,
    ): Call<ApiResponse<ResultMessage>>

    /**
     * This is the only call whose body is not wrapped in ApiResponse.
     */
    @GET("comment_mutes")
    fun getMuteComments(@Tag requestContext: RequestContext): Call<CommentMutesResponse>

    /**
     * Takes the id of a mute from comment_mutes, not a comment id.
     */
    @DELETE("comment_mutes/{mute}")
    fun unmute(@Path("mute") muteId: Int, @Tag requestContext: RequestContext): Call<ApiResponse<ResultMessage>>
}
