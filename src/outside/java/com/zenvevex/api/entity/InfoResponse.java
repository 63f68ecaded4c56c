/*
 * Service details read from JSON keys matching the public field names, plus a nested logged-in
 * user record.
 */
package com.zenvevex.api.entity;

public class InfoResponse extends BaseEntity {

    public static class LoginUser extends BaseEntity {
        public String email;
        public String name;
        public long terms_accepted_at;
    }

    public String service_name;
    public String version;
    public long terms_released_at;
    public LoginUser user;
}
