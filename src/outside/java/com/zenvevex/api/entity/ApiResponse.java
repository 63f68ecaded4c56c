package com.zenvevex.api.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Standard response from API server, including error message. If not error occurred, results object is also included.
 *
 * @param <T> results object, a type of {@link BaseEntity}
 */
public class ApiResponse<T extends BaseEntity> {

    /**
     * When true, message holds the error text and results may be null.
     */
    @SerializedName("error")
    boolean error;

    @SerializedName("message")
    String message;

    @SerializedName("results")
    T results;

    /**
     * Gson fills the fields from their JSON keys; this constructor is for building responses in
     * code.
     */
    public ApiResponse(boolean error, String message, T results) {
        this.error = error;
        this.message = message;
        this.results = results;
    }

    public String getMessage() {
        return message;
    }

    public T getResults() {
        return results;
    }

    public boolean isError() {
        return error;
    }
}
