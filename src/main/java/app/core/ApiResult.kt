/*
 * Wraps an API call's outcome in one of three private result kinds, made only through the
 * companion's error, fromRaw and success factories. Callers read isSuccessful, statusCode, error
 * and response the same way whichever kind they get. An error result carries a generic error and
 * no response, and a success result wraps its value in an ApiResponse. A raw result derives error
 * and response from a Retrofit response the first time each is read.
 */
package app.core

import com.zenvevex.api.entity.ErrorResponse
import com.zenvevex.api.entity.ErrorType
import com.zenvevex.api.entity.GenericErrorResponse
import com.zenvevex.api.entity.ErrorResponseKt
import com.zenvevex.api.entity.v1.ApiResponse
import retrofit2.Response as ApiOutcome

/**
 * A wrapper around the API response
 */
sealed class ApiResult<T> {
    abstract val isSuccessful: Boolean
    abstract val statusCode: Int
    abstract val error: ErrorResponse?
    abstract val response: ApiResponse<T>?

    private class ErrorResult<T>(
        message: String,
        errorType: ErrorType,
        override val statusCode: Int
    ) : ApiResult<T>() {
        override val isSuccessful: Boolean = false
        override val error: ErrorResponse? = GenericErrorResponse(message, errorType)
        override val response: ApiResponse<T>? = null
    }

    private class RawResponseResult<T>(
        private val rawResponse: ApiOutcome<ApiResponse<T>>
    ) : ApiResult<T>() {

        /**
         * LazyThreadSafetyMode.NONE takes no lock, so first reads racing on several threads may
         * each run the extraction; after that the stored value is reused.
         */
        private val responseLazy = lazy(LazyThreadSafetyMode.NONE) { extractResponse() }
        private val errorLazy = lazy(LazyThreadSafetyMode.NONE) { buildError() }

        /**
         * Read from the raw response on every access instead of being copied at construction.
         */
        override val statusCode: Int
            get() = rawResponse.code()
        override val isSuccessful: Boolean = rawResponse.isSuccessful()
        override val error: ErrorResponse? by errorLazy
        override val response: ApiResponse<T>? by responseLazy

        /**
         * Null for a non-2xx response, and also when a successful response has no body.
         */
        private fun extractResponse(): ApiResponse<T>? =
            rawResponse.takeIf { it.isSuccessful() }?.body()

        /**
         * Null for a successful response, so this class never sets both error and response; both
         * can still be null for a successful response with no body.
         */
        private fun buildError(): ErrorResponse? =
            rawResponse.takeUnless { it.isSuccessful() }?.let { ErrorResponseKt.toErrorResponse(it.errorBody()) }
    }

    private class SuccessResult<T : Any>(
        results: T,
        override val statusCode: Int
    ) : ApiResult<T>() {
        override val isSuccessful: Boolean = true
        override val error: ErrorResponse? = null
        /**
         * The plain value is wrapped so that callers reading response get the same ApiResponse
         * shape as from a raw result.
         */
        override val response: ApiResponse<T>? = ApiResponse(results)
    }

    companion object {
        @JvmStatic
        fun <T> error(message: String, errorType: ErrorType, statusCode: Int): ApiResult<T> {
            return ErrorResult(message, errorType, statusCode)
        }

        @JvmStatic
        fun <T> fromRaw(rawResponse: ApiOutcome<ApiResponse<T>>): ApiResult<T> {
            return RawResponseResult(rawResponse)
        }

        @JvmStatic
        fun <T : Any> success(results: T, statusCode: Int): ApiResult<T> {
            return SuccessResult(results, statusCode)
        }
    }
}
