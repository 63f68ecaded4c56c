/*
 * Maps a JSON object with status, api_token, api_token_published_at and user keys to
 * DeviceAuthStatusResponse.Authorized and back. The nested user object is delegated to the User
 * adapter obtained from Moshi, so its format rules live there. fromJson gathers the four values
 * into nullable locals, skipping unknown keys. It throws a JsonDataException if any value is null
 * or its key is absent. toJson writes the four keys in options order.
 */
package com.zenvevex.api.entity;

import java.util.Collections;

import com.squareup.moshi.internal.Util;

import kotlin.jvm.internal.Intrinsics;



import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;


import java.io.IOException;
import java.util.Set;

public final class DeviceAuthStatusResponse_AuthorizedJsonAdapter extends JsonAdapter<DeviceAuthStatusResponse.Authorized> {
    private final JsonReader.Options options;
    private final JsonAdapter<String> stringAdapter;
    private final JsonAdapter<Integer> intAdapter;
    /**
     * Resolved once in the constructor and used in both directions for the nested user object.
     */
    private final JsonAdapter<User> userAdapter;

    public DeviceAuthStatusResponse_AuthorizedJsonAdapter(Moshi moshi) {
        Intrinsics.checkNotNullParameter(moshi, "moshi");
        // Positions 0 to 3 are the indexes tested by the if-chain in fromJson.
        JsonReader.Options options = JsonReader.Options.of("status", "api_token", "api_token_published_at", "user");
        Intrinsics.checkNotNullExpressionValue(options, "of(...)");
        this.options = options;
        JsonAdapter<String> stringAdapter = moshi.adapter(String.class, Collections.emptySet(), "status");
        Intrinsics.checkNotNullExpressionValue(stringAdapter, "adapter(...)");
        this.stringAdapter = stringAdapter;
        Set emptySet = Collections.emptySet();
        // api_token_published_at is read as a 32-bit primitive int, so the JSON value has to be an
        // integer that fits in that range.
        JsonAdapter<Integer> intAdapter = moshi.adapter(Integer.TYPE, emptySet, "apiTokenPublishedAt");
        Intrinsics.checkNotNullExpressionValue(intAdapter, "adapter(...)");
        this.intAdapter = intAdapter;
        JsonAdapter<User> userAdapter = moshi.adapter(User.class, Collections.emptySet(), "user");
        Intrinsics.checkNotNullExpressionValue(userAdapter, "adapter(...)");
        this.userAdapter = userAdapter;
    }

    @Override
    public String toString() {
        // The capacity 57 equals 21 for "GeneratedJsonAdapter(", 35 for the type name and 1 for
        // the parenthesis.
        StringBuilder sb = new StringBuilder(57);
        sb.append("GeneratedJsonAdapter(");
        sb.append("DeviceAuthStatusResponse.Authorized");
        sb.append(')');
        return sb.toString();
    }

    @Override // com.squareup.moshi.JsonAdapter
    public DeviceAuthStatusResponse.Authorized fromJson(JsonReader reader) throws IOException {
        Intrinsics.checkNotNullParameter(reader, "reader");
        reader.beginObject();
        String status = null;
        String apiToken = null;
        Integer apiTokenPublishedAt = null;
        User user = null;
        while (reader.hasNext()) {
            // The nested ifs act as a switch: -1 skips the entry, and 0, 1, 2 and 3 select status,
            // api_token, api_token_published_at and user. No other index can occur, because
            // options holds four names.
            int index = reader.selectName(this.options);
            if (index != -1) {
                if (index != 0) {
                    if (index != 1) {
                        if (index != 2) {
                            // The assignment sits inside the condition, and && short-circuits, so
                            // the User adapter runs only when the index is 3.
                            if (index == 3 && (user = this.userAdapter.fromJson(reader)) == null) {
                                JsonDataException exception = Util.unexpectedNull("user", "user", reader);
                                Intrinsics.checkNotNullExpressionValue(exception, "unexpectedNull(...)");
                                throw exception;
                            }
                        } else {
                            apiTokenPublishedAt = this.intAdapter.fromJson(reader);
                            if (apiTokenPublishedAt == null) {
                                JsonDataException exception = Util.unexpectedNull("apiTokenPublishedAt", "api_token_published_at", reader);
                                Intrinsics.checkNotNullExpressionValue(exception, "unexpectedNull(...)");
                                throw exception;
                            }
                        }
                    } else {
                        apiToken = this.stringAdapter.fromJson(reader);
                        if (apiToken == null) {
                            JsonDataException exception = Util.unexpectedNull("apiToken", "api_token", reader);
                            Intrinsics.checkNotNullExpressionValue(exception, "unexpectedNull(...)");
                            throw exception;
                        }
                    }
                } else {
                    status = this.stringAdapter.fromJson(reader);
                    if (status == null) {
                        JsonDataException exception = Util.unexpectedNull("status", "status", reader);
                        Intrinsics.checkNotNullExpressionValue(exception, "unexpectedNull(...)");
                        throw exception;
                    }
                }
            } else {
                // An unrecognised key is dropped with its entire value, so extra fields in the
                // response are tolerated.
                reader.skipName();
                reader.skipValue();
            }
        }
        reader.endObject();
        // Presence is checked in the order status, api_token, api_token_published_at, user. For
        // example, {"status":"s","api_token":"t","user":{}} fails on api_token_published_at,
        // provided the User adapter accepts that object.
        if (status == null) {
            JsonDataException exception = Util.missingProperty("status", "status", reader);
            Intrinsics.checkNotNullExpressionValue(exception, "missingProperty(...)");
            throw exception;
        }
        if (apiToken == null) {
            JsonDataException exception = Util.missingProperty("apiToken", "api_token", reader);
            Intrinsics.checkNotNullExpressionValue(exception, "missingProperty(...)");
            throw exception;
        }
        if (apiTokenPublishedAt == null) {
            JsonDataException exception = Util.missingProperty("apiTokenPublishedAt", "api_token_published_at", reader);
            Intrinsics.checkNotNullExpressionValue(exception, "missingProperty(...)");
            throw exception;
        }
        int apiTokenPublishedAtValue = apiTokenPublishedAt.intValue();
        // user is the last required value and is checked inline with construction.
        if (user != null) {
            return new DeviceAuthStatusResponse.Authorized(status, apiToken, apiTokenPublishedAtValue, user);
        }
        JsonDataException exception = Util.missingProperty("user", "user", reader);
        Intrinsics.checkNotNullExpressionValue(exception, "missingProperty(...)");
        throw exception;
    }

    @Override // com.squareup.moshi.JsonAdapter
    public void toJson(JsonWriter writer, DeviceAuthStatusResponse.Authorized value_) throws IOException {
        Intrinsics.checkNotNullParameter(writer, "writer");
        // Writing a null value fails immediately, with a hint to wrap the adapter in nullSafe().
        if (value_ == null) {
            throw new NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.");
        }
        writer.beginObject();
        writer.name("status");
        this.stringAdapter.toJson(writer, value_.getStatus());
        writer.name("api_token");
        this.stringAdapter.toJson(writer, value_.getApiToken());
        writer.name("api_token_published_at");
        this.intAdapter.toJson(writer, Integer.valueOf(value_.getApiTokenPublishedAt()));
        writer.name("user");
        // The user is serialized as a nested object through the same User adapter used for
        // reading.
        this.userAdapter.toJson(writer, value_.getUser());
        writer.endObject();
    }
}
