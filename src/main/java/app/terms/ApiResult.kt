package app.terms

import com.zenvevex.api.entity.ErrorType

/**
 * APIレスポンス処理結果
 *
 * @param SucResp 成功時のデータ型
 */
sealed class ApiResult<out SucResp>

/** A 2xx answer: the decoded body and the HTTP code. */
data class ApiSuccess<out T>(val value: T, val code: Int) : ApiResult<T>()

/** A non-2xx answer: the server's error and the HTTP code. */
data class ApiFailure<out T>(val error: ApiError, val code: Int) : ApiResult<T>()

/** No answer at all (the call threw IOException): see [AuthState]. */
data class AuthFailure(val state: AuthState) : ApiResult<Nothing>()

/** The message and error type of a server's error body. */
data class ApiError(val message: String, val type: ErrorType)
