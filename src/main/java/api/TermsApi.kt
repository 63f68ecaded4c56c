package api

import com.zenvevex.api.entity.ResultMessage
import com.zenvevex.api.entity.v1.ApiResponse
import com.zenvevex.api.entity.v1.TermsResponse
import http.auth.RequestContext
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Tag

/** The terms of use: whether the account has an update to accept, and accepting it. */
internal interface TermsApi {
    @GET("terms")
    fun terms(@Tag requestContext: RequestContext): Call<ApiResponse<TermsResponse>>

    @POST("terms/accept")
    fun accept(@Tag requestContext: RequestContext): Call<ApiResponse<ResultMessage>>
}
