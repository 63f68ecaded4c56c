/*
 * Terms text, its release time and an is_updated flag, read from matching JSON keys.
 */
package com.zenvevex.api.entity;

public class TermsResponse extends BaseEntity {
    public boolean is_updated;
    public String terms;
    public long terms_released_at;
}
