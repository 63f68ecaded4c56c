/*
 * Three calls on the sessions resource; both login overloads return an ApiResponse around
 * LoginResponse and are told apart by their parameter lists.
 */
package app.terms

import com.zenvevex.api.entity.ResultMessage
import com.zenvevex.api.entity.v1.ApiResponse
import com.zenvevex.api.entity.v1.LoginResponse
import http.auth.RequestContext
import retrofit2.Call
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Tag

/** Log in (with a one-time token from a link, or with e-mail and password) and log out. */
internal interface SessionApi {
    /**
     * Posts only the token field, to sessions/token rather than sessions.
     */
    @FormUrlEncoded
    @POST("sessions/token")
    fun login(@Field("token") token: String, @Tag requestContext: RequestContext): Call<ApiResponse<LoginResponse>>

    @FormUrlEncoded
    @POST("sessions")
    fun login(
        @Field("email") email: String, @Field("password") password: String, @Tag requestContext: RequestContext,
    ): Call<ApiResponse<LoginResponse>>

    /**
     * Sends no body; besides the tag it takes no arguments.
     */
    @DELETE("sessions")
    fun logout(@Tag requestContext: RequestContext): Call<ApiResponse<ResultMessage>>
}
