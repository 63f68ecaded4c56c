package app.terms

import com.zenvevex.api.entity.v2.CreateDeviceCaptureAssetRequest
import com.zenvevex.api.entity.v2.CreateDeviceCaptureAssetResponse
import com.zenvevex.api.entity.v2.CreateDeviceCaptureRequest
import com.zenvevex.api.entity.ResultMessage
import com.zenvevex.api.entity.v1.ApiResponse
import com.zenvevex.api.entity.v2.CreateDeviceCaptureResponse
import com.zenvevex.api.entity.v2.CreateSnapshotDevicesRequest
import com.zenvevex.api.entity.v2.ExtendUploadOfDeviceCaptureAssetRequest
import com.zenvevex.api.entity.v2.ExtendUploadOfDeviceCaptureAssetResponse
import com.zenvevex.api.entity.v2.VerifyDeviceCaptureAssetResponse
import http.auth.RequestContext
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Tag
import retrofit2.http.Url

/**
 * Device captures: register an asset, upload its file to the URL given, verify it, then create the capture; and the
 * device states an SDK client app reports for a capture.
 */
interface DeviceCaptureApi {
    @POST("devices/{device}/capture_assets")
    fun createAsset(
        @Path("device") deviceToken: String, @Body request: CreateDeviceCaptureAssetRequest, @Tag requestContext: RequestContext,
    ): Call<CreateDeviceCaptureAssetResponse>

    @PUT("devices/{device}/capture_assets/{asset}")
    fun extendUpload(
        @Path("device") deviceToken: String, @Path("asset") assetId: String,
        @Body request: ExtendUploadOfDeviceCaptureAssetRequest, @Tag requestContext: RequestContext,
    ): Call<ExtendUploadOfDeviceCaptureAssetResponse>

    @PUT
    fun uploadFile(
        @Header("Content-Type") contentType: String, @Header("Content-Length") contentLength: Long,
        @Header("Content-MD5") base64ContentMd5: String, @Url uploadUrl: String, @Body body: RequestBody,
    ): Call<Unit>

    @POST("devices/{device}/capture_assets/{asset}/verify")
    fun verifyAsset(
        @Path("device") deviceToken: String, @Path("asset") assetId: String, @Tag requestContext: RequestContext,
    ): Call<VerifyDeviceCaptureAssetResponse>

    @POST("devices/{device}/captures")
    fun createCapture(
        @Path("device") deviceToken: String, @Body request: CreateDeviceCaptureRequest, @Tag requestContext: RequestContext,
    ): Call<CreateDeviceCaptureResponse>

    /** The states an SDK client app reported for one of its captures (the request's event token is the capture id). */
    @POST("devices/{device}/snapshot_devices")
    fun createSnapshotDevices(
        @Path("device") deviceToken: String, @Body request: CreateSnapshotDevicesRequest, @Tag requestContext: RequestContext,
    ): Call<ApiResponse<ResultMessage>>
}
