/*
 * Holds one page of results: the entries array, the page number, the page size, and the overall
 * entry and page counts. The @Json names on the constructor give the JSON keys that its generated
 * adapter reads and writes.
 */
package com.zenvevex.api.entity.v1;

import kotlin.jvm.internal.Intrinsics;

import com.squareup.moshi.Json;
import com.squareup.moshi.JsonClass;


@JsonClass(
        generateAdapter = true
)
public final class PaginatedResponse<T> {
    private final int currentPage;
    /**
     * This is the only non-final field. setEntries can replace the array, but the not-null check
     * there rejects null.
     */
    private T[] entries;
    private final int perPage;
    private final int totalEntries;
    private final int totalPages;

    public final T[] getEntries() {
        return this.entries;
    }

    public final void setEntries(T[] entries) {
        Intrinsics.checkNotNullParameter(entries, "<set-?>");
        this.entries = entries;
    }

    public final int getCurrentPage() {
        return this.currentPage;
    }

    public final int getPerPage() {
        return this.perPage;
    }

    public final int getTotalEntries() {
        return this.totalEntries;
    }

    public final int getTotalPages() {
        return this.totalPages;
    }

    /**
     * No relation among the four counts is checked, and whatever values are given are stored as
     * they are.
     */
    public PaginatedResponse(@Json(name = "entries") T[] entries, @Json(name = "current_page") int currentPage, @Json(name = "per_page") int perPage, @Json(name = "total_entries") int totalEntries, @Json(name = "total_pages") int totalPages)
 {
        Intrinsics.checkNotNullParameter(entries, "entries");
        this.entries = entries;
        this.currentPage = currentPage;
        this.perPage = perPage;
        this.totalEntries = totalEntries;
        this.totalPages = totalPages;
    }
}
