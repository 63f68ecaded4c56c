@file:JvmName("RetrofitInterop")

package app.core

import errors.WorkerException as ApiException
import errors.RetriableJobException as RetryException
import com.zenvevex.api.entity.ErrorResponseKt
import com.zenvevex.api.entity.ErrorType
import logging.AppLogHub
import kotlinx.coroutines.delay
import retrofit2.Call
import retrofit2.awaitResponse
import java.io.IOException

/**
 * Execute a Retrofit [Call] and translate IO and HTTP errors into [ApiException].
 * A conflict that expects a retry is reported with [RetryException] after a short delay.
 *
 * @receiver the call to execute.
 * @param errorHandler optional callback that receives HTTP status codes that are not part of the
 * success or retry flows.
 */
suspend fun <R> Call<R>.awaitForReporter(errorHandler: (statusCode: Int) -> R? = { null }): R? {
    try {
        val outcome = awaitResponse()

        val body = if (outcome.isSuccessful) {
            // This return leaves the function at once, so `body` only ever holds a value from the
            // error paths below.
            return outcome.body()
        } else {
            when (outcome.code()) {
                409 -> {
                    // The error body is parsed only for 409; any other conflict type goes to
                    // errorHandler like an ordinary status.
                    val errorType = ErrorResponseKt.toErrorResponse(outcome.errorBody()).errorType
                    when (errorType) {
                        ErrorType.RESOURCE_CONFLICTS_EXPECTING_RETRY -> {
                            // Waits 200 ms before signalling a retry, so a caller that retries
                            // straight away does not hit the conflict again at once.
                            delay(200)
                            throw RetryException("retrying the request due to errorType: $errorType received")
                        }
                        else -> errorHandler(outcome.code())
                    }
                }
                // 503 always throws and never reaches errorHandler.
                503 -> {
                    AppLogHub.warn("Service temporarily unavailable, retrying")
                    throw ApiException("unavailable")
                }
                else -> errorHandler(outcome.code())
            }
        }

        return body
    } catch (e: IOException) {
        throw ApiException(e)
    }
}

/**
 * Execute a Retrofit call synchronously and throw [ApiException] for IO errors and an unavailable service.
 *
 * @param rawCall call to execute.
 */
fun <R> executeOrThrow(rawCall: Call<R>): R? {
    // With the default handler, any other failed status returns null, the same as a successful
    // empty body.
    return executeWithHandler(rawCall)
}

/**
 * Execute a Retrofit call synchronously allowing custom status code handling.
 *
 * @param rawCall call to execute.
 * @param errorHandler callback invoked for unhandled HTTP status codes.
 */
fun <R> executeWithHandler(rawCall: Call<R>, errorHandler: (statusCode: Int) -> R? = { null }): R? {
    try {
        val outcome = rawCall.execute()

        return if (outcome.isSuccessful) {
            outcome.body()
        } else {
            when (outcome.code()) {
                503 -> {
                    AppLogHub.warn("Service temporarily unavailable, retrying")
                    throw ApiException("unavailable")
                }
                else -> errorHandler(outcome.code())
            }
        }
    } catch (e: IOException) {
        throw ApiException(e)
    }
}
