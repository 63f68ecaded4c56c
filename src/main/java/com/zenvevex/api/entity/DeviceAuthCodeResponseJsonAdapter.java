/*
 * Converts between a JSON object with six snake_case keys and a DeviceAuthCodeResponse holding
 * four strings and two ints. The constructor gets one String adapter and one int adapter from
 * Moshi, and both fromJson and toJson reuse them along with the prebuilt key options. fromJson
 * reads keys in any order into nullable locals and ignores unknown keys. It builds the response
 * only after the object closes and all six values have been seen. toJson writes the six keys in a
 * fixed order.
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

public final class DeviceAuthCodeResponseJsonAdapter extends JsonAdapter<DeviceAuthCodeResponse> {
    /**
     * Key list used by selectName. A key's position in it is the case number in fromJson, so
     * reordering the list means renumbering the cases.
     */
    private final JsonReader.Options options;
    private final JsonAdapter<String> stringAdapter;
    /**
     * Primitive-int adapter shared by expires_in and interval.
     */
    private final JsonAdapter<Integer> intAdapter;

    public DeviceAuthCodeResponseJsonAdapter(Moshi moshi) {
        Intrinsics.checkNotNullParameter(moshi, "moshi");
        // Positions 0 to 5 here become the case labels 0 to 5 in the switch below.
        JsonReader.Options options = JsonReader.Options.of("code", "verification_url", "verification_uri_complete", "qr_code_url", "expires_in", "interval");
        Intrinsics.checkNotNullExpressionValue(options, "of(...)");
        this.options = options;
        // A single String adapter serves all four string fields, even though only the first
        // field's name is passed when looking it up.
        JsonAdapter<String> stringAdapter = moshi.adapter(String.class, Collections.emptySet(), "code");
        Intrinsics.checkNotNullExpressionValue(stringAdapter, "adapter(...)");
        this.stringAdapter = stringAdapter;
        Set emptySet = Collections.emptySet();
        JsonAdapter<Integer> intAdapter = moshi.adapter(Integer.TYPE, emptySet, "expiresIn");
        Intrinsics.checkNotNullExpressionValue(intAdapter, "adapter(...)");
        this.intAdapter = intAdapter;
    }

    @Override
    public String toString() {
        // The capacity 44 is the exact length of the result: 21 characters for
        // "GeneratedJsonAdapter(", 22 for "DeviceAuthCodeResponse", and 1 for the closing
        // parenthesis.
        StringBuilder sb = new StringBuilder(44);
        sb.append("GeneratedJsonAdapter(");
        sb.append("DeviceAuthCodeResponse");
        sb.append(')');
        return sb.toString();
    }

    @Override // com.squareup.moshi.JsonAdapter
    public DeviceAuthCodeResponse fromJson(JsonReader reader) throws IOException {
        Intrinsics.checkNotNullParameter(reader, "reader");
        // The next token must start an object, or the reader throws before any field is read.
        reader.beginObject();
        // Each local stays null until its key is read, so a null after the loop means the key was
        // absent. A repeated key overwrites the earlier value, so the last occurrence wins.
        String code = null;
        String verificationUrl = null;
        String verificationUriComplete = null;
        String qrCodeUrl = null;
        Integer expiresIn = null;
        Integer interval = null;
        while (reader.hasNext()) {
            switch (reader.selectName(this.options)) {
                // -1 means the name is not in options. Both the name and its whole value, nested
                // objects included, are skipped, so extra server fields don't break parsing.
                case -1:
                    reader.skipName();
                    reader.skipValue();
                    break;
                case 0:
                    code = this.stringAdapter.fromJson(reader);
                    // A key that is present with a null value fails here with unexpectedNull. This
                    // is separate from the missing-key check after the loop, so the two cases give
                    // different errors.
                    if (code == null) {
                        JsonDataException exception = Util.unexpectedNull("code", "code", reader);
                        Intrinsics.checkNotNullExpressionValue(exception, "unexpectedNull(...)");
                        throw exception;
                    }
                    break;
                case 1:
                    verificationUrl = this.stringAdapter.fromJson(reader);
                    if (verificationUrl == null) {
                        JsonDataException exception = Util.unexpectedNull("verificationUrl", "verification_url", reader);
                        Intrinsics.checkNotNullExpressionValue(exception, "unexpectedNull(...)");
                        throw exception;
                    }
                    break;
                case 2:
                    verificationUriComplete = this.stringAdapter.fromJson(reader);
                    if (verificationUriComplete == null) {
                        JsonDataException exception = Util.unexpectedNull("verificationUriComplete", "verification_uri_complete", reader);
                        Intrinsics.checkNotNullExpressionValue(exception, "unexpectedNull(...)");
                        throw exception;
                    }
                    break;
                case 3:
                    qrCodeUrl = this.stringAdapter.fromJson(reader);
                    if (qrCodeUrl == null) {
                        JsonDataException exception = Util.unexpectedNull("qrCodeUrl", "qr_code_url", reader);
                        Intrinsics.checkNotNullExpressionValue(exception, "unexpectedNull(...)");
                        throw exception;
                    }
                    break;
                case 4:
                    expiresIn = this.intAdapter.fromJson(reader);
                    if (expiresIn == null) {
                        JsonDataException exception = Util.unexpectedNull("expiresIn", "expires_in", reader);
                        Intrinsics.checkNotNullExpressionValue(exception, "unexpectedNull(...)");
                        throw exception;
                    }
                    break;
                case 5:
                    interval = this.intAdapter.fromJson(reader);
                    if (interval == null) {
                        JsonDataException exception = Util.unexpectedNull("interval", "interval", reader);
                        Intrinsics.checkNotNullExpressionValue(exception, "unexpectedNull(...)");
                        throw exception;
                    }
                    break;
            }
        }
        // Required-field checks run only after the closing brace is consumed, and in declaration
        // order. The first absent key in that order is the one reported.
        reader.endObject();
        // Example: {"code":"A1","interval":5} passes this check and fails at verification_url,
        // even though expires_in is also absent.
        if (code == null) {
            JsonDataException exception = Util.missingProperty("code", "code", reader);
            Intrinsics.checkNotNullExpressionValue(exception, "missingProperty(...)");
            throw exception;
        }
        if (verificationUrl == null) {
            JsonDataException exception = Util.missingProperty("verificationUrl", "verification_url", reader);
            Intrinsics.checkNotNullExpressionValue(exception, "missingProperty(...)");
            throw exception;
        }
        if (verificationUriComplete == null) {
            JsonDataException exception = Util.missingProperty("verificationUriComplete", "verification_uri_complete", reader);
            Intrinsics.checkNotNullExpressionValue(exception, "missingProperty(...)");
            throw exception;
        }
        if (qrCodeUrl == null) {
            JsonDataException exception = Util.missingProperty("qrCodeUrl", "qr_code_url", reader);
            Intrinsics.checkNotNullExpressionValue(exception, "missingProperty(...)");
            throw exception;
        }
        if (expiresIn == null) {
            JsonDataException exception = Util.missingProperty("expiresIn", "expires_in", reader);
            Intrinsics.checkNotNullExpressionValue(exception, "missingProperty(...)");
            throw exception;
        }
        // Unboxed here because the constructor takes a primitive int.
        int expiresInValue = expiresIn.intValue();
        // interval is checked last, directly before construction.
        if (interval != null) {
            return new DeviceAuthCodeResponse(code, verificationUrl, verificationUriComplete, qrCodeUrl, expiresInValue, interval.intValue());
        }
        JsonDataException exception = Util.missingProperty("interval", "interval", reader);
        Intrinsics.checkNotNullExpressionValue(exception, "missingProperty(...)");
        throw exception;
    }

    @Override // com.squareup.moshi.JsonAdapter
    public void toJson(JsonWriter writer, DeviceAuthCodeResponse value_) throws IOException {
        Intrinsics.checkNotNullParameter(writer, "writer");
        // A null response object is rejected outright. Callers that need to write JSON null must
        // wrap this adapter with nullSafe().
        if (value_ == null) {
            throw new NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.");
        }
        // Keys are written in the same order as options. Both int fields are boxed because the
        // shared adapter is typed on Integer.
        writer.beginObject();
        writer.name("code");
        this.stringAdapter.toJson(writer, value_.getCode());
        writer.name("verification_url");
        this.stringAdapter.toJson(writer, value_.getVerificationUrl());
        writer.name("verification_uri_complete");
        this.stringAdapter.toJson(writer, value_.getVerificationUriComplete());
        writer.name("qr_code_url");
        this.stringAdapter.toJson(writer, value_.getQrCodeUrl());
        writer.name("expires_in");
        this.intAdapter.toJson(writer, Integer.valueOf(value_.getExpiresIn()));
        writer.name("interval");
        this.intAdapter.toJson(writer, Integer.valueOf(value_.getInterval()));
        writer.endObject();
    }
}
