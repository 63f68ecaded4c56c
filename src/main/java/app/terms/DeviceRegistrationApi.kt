/*
 * One form-encoded POST to devices; it takes no RequestContext tag, so none reaches the OkHttp
 * request.
 */
package app.terms

import com.zenvevex.api.entity.ResultMessage
import com.zenvevex.api.entity.v1.ApiResponse
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** Register this device (its device token and push token) with the server. */
interface DeviceRegistrationApi {
    /**
     * uuid is left out of the form when null; app_build is sent as a decimal Long.
     */
    @FormUrlEncoded
    @POST("devices")
    fun register(
        @Field("instance_id") instanceId: String, @Field("uuid") uuid: String?, @Field("platform") platform: String,
        @Field("os_version") osVersion: String, @Field("model") model: String, @Field("app_build") appBuild: Long,
    ): Call<ApiResponse<ResultMessage>>
}
