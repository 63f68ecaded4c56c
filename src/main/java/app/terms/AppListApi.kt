/*
 * Declares the Retrofit calls behind the app and distribution screens; each method returns an
 * unstarted Call that the caller executes or enqueues, and each path is resolved against the base
 * URL the Retrofit instance was built with. The reports, installs, removals, updates and logcats
 * calls come in pairs, one addressed by owner and package name and one by distribution id, with
 * the same fields otherwise. Every method takes a RequestContext as @Tag, which Retrofit attaches
 * to the OkHttp request for interceptors to read rather than sending it. Responses arrive wrapped
 * in ApiResponse.
 */
package app.terms

import com.zenvevex.api.entity.AppPackage
import com.zenvevex.api.entity.Distribution
import com.zenvevex.api.entity.ResultMessage
import com.zenvevex.api.entity.v1.ApiResponse
import com.zenvevex.api.entity.v1.AvailableAppResponse
import com.zenvevex.api.entity.v1.AvailableDistributionsResponse
import com.zenvevex.api.entity.v1.DistributionJoinResponse
import com.zenvevex.api.entity.v1.PaginatedResponse
import com.zenvevex.api.entity.v2.ViolationReportUrlResponse
import http.auth.RequestContext
import retrofit2.Call
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Tag

/** The apps and distributions the account reaches, their revisions, and the reports sent about them. */
interface AppListApi {
    /**
     * Takes no parameters besides the tag; one response lists both the apps and the distributions.
     */
    @GET("apps")
    fun fetchAccessibleAppsAndDistributions(@Tag requestContext: RequestContext): Call<ApiResponse<AvailableAppResponse>>

    /**
     * One call returns one page of revisions; the page number is sent as the page query parameter,
     * as in apps/owner/pkg/revisions?page=2.
     */
    @GET("apps/{owner}/{package}/revisions")
    fun fetchBinariesWithPaging(
        @Path("owner") owner: String, @Path("package") packageName: String, @Query("page") page: Int,
        @Tag requestContext: RequestContext,
    ): Call<ApiResponse<PaginatedResponse<AppPackage>>>

    /**
     * The revision number is a path segment, so revision 5 requests apps/owner/pkg/revisions/5.
     */
    @GET("apps/{owner}/{package}/revisions/{revision}")
    fun fetchBinary(
        @Path("owner") owner: String, @Path("package") packageName: String, @Path("revision") revision: Int,
        @Tag requestContext: RequestContext,
    ): Call<ApiResponse<AppPackage>>

    @GET("apps/{owner}/{package}/distributions")
    fun fetchAvailableDistributions(
        @Path("owner") owner: String, @Path("package") packageName: String, @Tag requestContext: RequestContext,
    ): Call<ApiResponse<AvailableDistributionsResponse>>

    /**
     * A null passKey drops pass_key from the URL, since Retrofit skips null query values.
     */
    @GET("distributions/{id}")
    fun fetchDistribution(
        @Path("id") distributionId: String, @Query("pass_key") passKey: String?, @Tag requestContext: RequestContext,
    ): Call<ApiResponse<Distribution>>

    /**
     * Form-encoded POST; display_name is always sent and pass_key only when it is not null.
     */
    @FormUrlEncoded
    @POST("distributions/{id}/join")
    fun joinDistribution(
        @Path("id") distributionId: String, @Field("display_name") displayName: String, @Field("pass_key") passKey: String?,
        @Tag requestContext: RequestContext,
    ): Call<ApiResponse<DistributionJoinResponse>>

    /**
     * Uses the same join path as joinDistribution but with DELETE, so joining and leaving act on
     * one resource.
     */
    @DELETE("distributions/{id}/join")
    fun leaveDistribution(@Path("id") distributionId: String, @Tag requestContext: RequestContext): Call<ApiResponse<ResultMessage>>

    @GET("distributions/{id}/violation_report_url")
    fun fetchDistributionViolationReportUrl(
        @Path("id") distributionId: String, @Tag requestContext: RequestContext,
    ): Call<ApiResponse<ViolationReportUrlResponse>>

    /**
     * Sends a report as form fields; logcat and check_id are optional and Retrofit leaves them out
     * of the body when null, while revision is always present.
     */
    @FormUrlEncoded
    @POST("apps/{owner}/{package}/reports")
    fun postApplicationReportByPackage(
        @Path("owner") owner: String, @Path("package") packageName: String, @Field("type") type: String,
        @Field("summary") summary: String, @Field("log") log: String, @Field("revision") revision: Int,
        @Field("logcat") logcat: String?, @Field("check_id") checkId: String?, @Tag requestContext: RequestContext,
    ): Call<ApiResponse<ResultMessage>>

    /**
     * Same fields as the package form, with the distribution id in place of owner and package in
     * the path.
     */
    @FormUrlEncoded
    @POST("distributions/{id}/reports")
    fun postApplicationReportByDistribution(
        @Path("id") distributionId: String, @Field("type") type: String, @Field("summary") summary: String,
        @Field("log") log: String, @Field("revision") revision: Int, @Field("logcat") logcat: String?,
        @Field("check_id") checkId: String?, @Tag requestContext: RequestContext,
    ): Call<ApiResponse<ResultMessage>>

    /**
     * Records an install of a revision; the removals and updates calls use the same two kinds of
     * addressing.
     */
    @FormUrlEncoded
    @POST("apps/{owner}/{package}/installs")
    fun postInstallByPackage(
        @Path("owner") owner: String, @Path("package") packageName: String, @Field("revision") revision: Int,
        @Tag requestContext: RequestContext,
    ): Call<ApiResponse<ResultMessage>>

    @FormUrlEncoded
    @POST("distributions/{id}/installs")
    fun postInstallByDistribution(
        @Path("id") distributionId: String, @Field("revision") revision: Int, @Tag requestContext: RequestContext,
    ): Call<ApiResponse<ResultMessage>>

    @FormUrlEncoded
    @POST("apps/{owner}/{package}/removals")
    fun postRemovalByPackage(
        @Path("owner") owner: String, @Path("package") packageName: String, @Field("revision") revision: Int,
        @Tag requestContext: RequestContext,
    ): Call<ApiResponse<ResultMessage>>

    @FormUrlEncoded
    @POST("distributions/{id}/removals")
    fun postRemovalByDistribution(
        @Path("id") distributionId: String, @Field("revision") revision: Int, @Tag requestContext: RequestContext,
    ): Call<ApiResponse<ResultMessage>>

    /**
     * Unlike installs and removals, updates carry a second integer, from, alongside revision.
     */
    @FormUrlEncoded
    @POST("apps/{owner}/{package}/updates")
    fun postUpdateByPackage(
        @Path("owner") owner: String, @Path("package") packageName: String, @Field("from") from: Int,
        @Field("revision") revision: Int, @Tag requestContext: RequestContext,
    ): Call<ApiResponse<ResultMessage>>

    @FormUrlEncoded
    @POST("distributions/{id}/updates")
    fun postUpdateByDistribution(
        @Path("id") distributionId: String, @Field("from") from: Int, @Field("revision") revision: Int,
        @Tag requestContext: RequestContext,
    ): Call<ApiResponse<ResultMessage>>

    /**
     * Posts captured log text; capture_id is left out of the form when null.
     */
    @FormUrlEncoded
    @POST("apps/{owner}/{package}/logcats")
    fun postLogCatByPackage(
        @Path("owner") owner: String, @Path("package") packageName: String, @Field("log") log: String,
        @Field("capture_id") captureId: String?, @Tag requestContext: RequestContext,
    ): Call<ApiResponse<ResultMessage>>

    /**
     * Distribution form of the logcat upload, with the same optional capture_id.
     */
    @FormUrlEncoded
    @POST("distributions/{id}/logcats")
    fun postLogCatByDistribution(
        @Path("id") distributionId: String, @Field("log") log: String, @Field("capture_id") captureId: String?,
        @Tag requestContext: RequestContext,
    ): Call<ApiResponse<ResultMessage>>
}
