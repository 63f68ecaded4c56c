/*
 * Wraps one page of a list result: the entries of type T plus the counters current_page, per_page,
 * total_entries and total_pages, all mapped by Gson. The counters are stored as sent and not
 * checked against each other or against the entries length.
 */
package com.zenvevex.api.entity;

import com.google.gson.annotations.SerializedName;

public class PaginatedResponse<T extends BaseEntity> extends BaseEntity  {

    /**
     * T is erased at runtime, so Gson needs the full parameterized type, for example through a
     * TypeToken, to build an array of the right element type.
     */
    @SerializedName("entries")
    private T[] mEntries;

    @SerializedName("current_page")
    private int mCurrentPage;

    @SerializedName("per_page")
    private int mPerPage;

    /**
     * For example, 45 total entries at 20 per page would give 3 total pages, with 5 entries on
     * page 3.
     */
    @SerializedName("total_entries")
    private int mTotalEntries;

    @SerializedName("total_pages")
    private int mTotalPages;

    public PaginatedResponse(T[] entries, int currentPage, int perPage, int totalEntries, int totalPages) {
        this.mEntries = entries;
        this.mCurrentPage = currentPage;
        this.mPerPage = perPage;
        this.mTotalEntries = totalEntries;
        this.mTotalPages = totalPages;
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    public T[] getEntries() {
        return mEntries;
    }

    public int getPerPage() {
        return mPerPage;
    }

    public int getTotalEntries() {
        return mTotalEntries;
    }

    public int getTotalPages() {
        return mTotalPages;
    }
}
