/*
 * Adapts Retrofit calls to ApiResult. A 2xx becomes ApiSuccess and another code becomes ApiFailure
 * with the decoded error body.
 */
package app.terms

import com.zenvevex.api.entity.ErrorResponseKt
import java.io.IOException
import retrofit2.Call
import retrofit2.awaitResponse

// 通信に失敗した場合は AuthState.Unauthenticated を返す
suspend fun <T : Any> await(call: Call<T>): ApiResult<T> = try {
    val result = call.awaitResponse()
    if (result.isSuccessful) {
        ApiSuccess(result.body()!!, result.code())
    } else {
        val errorResponse = ErrorResponseKt.toErrorResponse(result.errorBody())
        ApiFailure(ApiError(errorResponse.message, errorResponse.errorType), result.code())
    }
} catch (e: IOException) {
    // Any IOException, such as no connection, is returned as Unauthenticated instead of thrown;
    // other exceptions still propagate.
    AuthFailure(AuthState.Unauthenticated)
}

/**
 * Keeps the error and code but drops the body, for calls whose payload is unused.
 */
suspend fun <T : Any> awaitAsUnit(call: Call<T>): ApiResult<Unit> =
    when (val result = await(call)) {
        is ApiFailure -> ApiFailure(result.error, result.code)
        is AuthFailure -> AuthFailure(result.state)
        is ApiSuccess -> ApiSuccess(Unit, result.code)
    }
