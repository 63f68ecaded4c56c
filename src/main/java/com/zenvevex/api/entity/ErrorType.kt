/*
 * Maps the error code strings found in server replies to a fixed set of error kinds, so callers
 * can branch on an enum instead of on raw text. The companion's from does the lookup and falls
 * back to UNKNOWN.
 */
package com.zenvevex.api.entity

enum class ErrorType(val message: String) {
    INVALID_API_VERSION("unsupported_api_version"),
    VALIDATION_ERROR("validation_error"),
    INVALID_REQUEST("invalid_request_params"),

    UNSETTLED_PARAMETERS("unsettled_params"),
    INVALID_ONETIME_SESSION("invalid_onetime_session"),
    INVALID_DEVICE("invalid_device"),
    INCOMPLETE_BINARY("incomplete_binary"),
    INVALID_DISTRIBUTION_PASSKEY("invalid_distribution_passkey"),

    UNAUTHORIZED_REQUEST("unauthorized"),
    UNINTENDED_AUTHORIZATION_METHOD("unsupported_authorization_method"),

    MISSING_TESTER_CLIENT("missing_tester_client"),
    MISSING_AGREEMENT_TO_TERMS("missing_agreement_to_terms"),
    MISSING_APP_PUSH_NOTIFICATION("missing_app_push_notification"),

    SSO_AUTH_DUE_DATE_OVER("overdue_sso_date"),
    VIOLATING_TERMS_IN_REVIEW("violating_terms_in_review"),
    REQUIRED_ACTIVE_PAYMENT_STATUS("required_active_payment_status"),
    FORBIDDEN_ACTION("forbidden_action"),

    RESOURCE_CONFLICTS("resource_conflicts"),
    RESOURCE_CONFLICTS_EXPECTING_RETRY("resource_conflicts_expecting_retry"),
    MAX_PINNED_COUNT_EXCEEDED("max_pinned_count_exceeded"),

    EXPIRED_ONETIME_SESSION("expired_onetime_session"),

    RESOURCE_NOT_FOUND("resource_not_found"),

    /**
     * Lookup goes by message, so "too_many_request" is the exact text that from matches here, not
     * the constant's name.
     */
    BLOCK_TOO_MANY_REQUESTS_BY_SOFT_FILTER("too_many_request"),

    INSUFFICIENT_REQUEST_VALIDATION("invalid_request_entity"),

    INTERNAL_SERVER_ERROR("internal_server_error"),

    /**
     * used when the message string does not match any known error
     */
    UNKNOWN("unknown");

    companion object {
        /**
         * Compares the input exactly, case included, against each entry's message in declaration
         * order; a null, empty or unrecognised string yields UNKNOWN, so the result is never null.
         */
        fun from(s: String?) = values().firstOrNull { it.message == s } ?: UNKNOWN
    }
}
