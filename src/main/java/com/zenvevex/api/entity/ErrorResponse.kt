/*
 * Two error kinds share a message and an error type. The sealed base lets a when expression over
 * them be exhaustive.
 */
package com.zenvevex.api.entity

sealed class ErrorResponse {
    abstract val message: String
    abstract val errorType: ErrorType
}

data class GenericErrorResponse(override val message: String, override val errorType: ErrorType) : ErrorResponse()

data class SeriousErrorResponse(override val message: String, override val errorType: ErrorType) : ErrorResponse()
