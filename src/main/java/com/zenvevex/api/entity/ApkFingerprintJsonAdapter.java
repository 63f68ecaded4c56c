/*
 * Moshi adapter that converts between JSON objects and ApkFingerprint. fromJson reads the object
 * key by key, matches names against a fixed option list, skips unknown keys and collects the five
 * values in nullable locals. Only after the object ends does it check that every value was
 * present, then it builds the result. toJson writes the same five keys in the same order. Both
 * directions share one string adapter and one int adapter taken from the Moshi instance in the
 * constructor.
 */
package com.zenvevex.api.entity;

import java.io.IOException;

import java.util.Collections;

import com.squareup.moshi.internal.Util;

import kotlin.jvm.internal.Intrinsics;



import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;


public final class ApkFingerprintJsonAdapter extends JsonAdapter<ApkFingerprint> {
    private final JsonAdapter<Integer> intAdapter;
    private final JsonReader.Options options;
    private final JsonAdapter<String> stringAdapter;

    public ApkFingerprintJsonAdapter(Moshi moshi) {
        Intrinsics.checkNotNullParameter(moshi, "moshi");
        // The option order defines the indices that selectName returns in fromJson: 0 md5, 1 sha1,
        // 2 sha256, 3 min_sdk_version, 4 max_sdk_version.
        JsonReader.Options jsonOptions = JsonReader.Options.of("md5", "sha1", "sha256", "min_sdk_version", "max_sdk_version");
        Intrinsics.checkNotNullExpressionValue(jsonOptions, "of(...)");
        this.options = jsonOptions;
        JsonAdapter<String> stringJsonAdapter = moshi.adapter(String.class, Collections.emptySet(), "md5");
        Intrinsics.checkNotNullExpressionValue(stringJsonAdapter, "adapter(...)");
        this.stringAdapter = stringJsonAdapter;
        // Integer.TYPE requests the primitive int adapter, whose result is the boxed Integer held
        // in the locals of fromJson.
        JsonAdapter<Integer> intJsonAdapter = moshi.adapter(Integer.TYPE, Collections.emptySet(), "minSdkVersion");
        Intrinsics.checkNotNullExpressionValue(intJsonAdapter, "adapter(...)");
        this.intAdapter = intJsonAdapter;
    }

    @Override
    public String toString() {
        // Produces "GeneratedJsonAdapter(ApkFingerprint)"; the capacity only sizes the buffer.
        StringBuilder sb = new StringBuilder(36);
        sb.append("GeneratedJsonAdapter(");
        sb.append("ApkFingerprint");
        sb.append(')');
        String result = sb.toString();
        return result;
    }

    @Override
    public ApkFingerprint fromJson(JsonReader reader) throws IOException {
        Intrinsics.checkNotNullParameter(reader, "reader");
        reader.beginObject();
        String md5 = null;
        String sha1 = null;
        String sha256 = null;
        // The values are boxed so that null can mean the key never appeared, which is checked
        // after the loop.
        Integer minSdkVersion = null;
        Integer maxSdkVersion = null;
        while (reader.hasNext()) {
            // Returns -1 for a name not in the options; that name is skipped together with its
            // value, so extra fields do not fail parsing.
            int index = reader.selectName(this.options);
            if (index == -1) {
                reader.skipName();
                reader.skipValue();
            } else if (index != 0) {
                if (index != 1) {
                    if (index != 2) {
                        if (index != 3) {
                            if (index == 4 && (maxSdkVersion = this.intAdapter.fromJson(reader)) == null) {
                                JsonDataException exception = Util.unexpectedNull("maxSdkVersion", "max_sdk_version", reader);
                                Intrinsics.checkNotNullExpressionValue(exception, "unexpectedNull(...)");
                                throw exception;
                            }
                        } else if ((minSdkVersion = this.intAdapter.fromJson(reader)) == null) {
                            JsonDataException exception = Util.unexpectedNull("minSdkVersion", "min_sdk_version", reader);
                            Intrinsics.checkNotNullExpressionValue(exception, "unexpectedNull(...)");
                            throw exception;
                        }
                    } else if ((sha256 = this.stringAdapter.fromJson(reader)) == null) {
                        JsonDataException exception = Util.unexpectedNull("sha256", "sha256", reader);
                        Intrinsics.checkNotNullExpressionValue(exception, "unexpectedNull(...)");
                        throw exception;
                    }
                } else if ((sha1 = this.stringAdapter.fromJson(reader)) == null) {
                    JsonDataException exception = Util.unexpectedNull("sha1", "sha1", reader);
                    Intrinsics.checkNotNullExpressionValue(exception, "unexpectedNull(...)");
                    throw exception;
                }
            } else if ((md5 = this.stringAdapter.fromJson(reader)) == null) {
                JsonDataException exception = Util.unexpectedNull("md5", "md5", reader);
                Intrinsics.checkNotNullExpressionValue(exception, "unexpectedNull(...)");
                throw exception;
            }
        }
        reader.endObject();
        // Absent keys are reported after endObject in a fixed order, so an object missing both
        // sha1 and max_sdk_version fails naming sha1.
        if (md5 == null) {
            JsonDataException exception = Util.missingProperty("md5", "md5", reader);
            Intrinsics.checkNotNullExpressionValue(exception, "missingProperty(...)");
            throw exception;
        } else if (sha1 == null) {
            JsonDataException exception = Util.missingProperty("sha1", "sha1", reader);
            Intrinsics.checkNotNullExpressionValue(exception, "missingProperty(...)");
            throw exception;
        } else if (sha256 == null) {
            JsonDataException exception = Util.missingProperty("sha256", "sha256", reader);
            Intrinsics.checkNotNullExpressionValue(exception, "missingProperty(...)");
            throw exception;
        } else if (minSdkVersion == null) {
            JsonDataException exception = Util.missingProperty("minSdkVersion", "min_sdk_version", reader);
            Intrinsics.checkNotNullExpressionValue(exception, "missingProperty(...)");
            throw exception;
        } else {
            int intValue = minSdkVersion.intValue();
            if (maxSdkVersion == null) {
                JsonDataException exception = Util.missingProperty("maxSdkVersion", "max_sdk_version", reader);
                Intrinsics.checkNotNullExpressionValue(exception, "missingProperty(...)");
                throw exception;
            }
            // Both ints are unboxed only after their presence checks, so no null reaches the
            // primitive constructor parameters.
            return new ApkFingerprint(md5, sha1, sha256, intValue, maxSdkVersion.intValue());
        }
    }

    @Override
    public void toJson(JsonWriter writer, ApkFingerprint apkFingerprint) throws IOException {
        Intrinsics.checkNotNullParameter(writer, "writer");
        // A null value is not written as JSON null; it throws instead.
        if (apkFingerprint != null) {
            writer.beginObject();
            writer.name("md5");
            this.stringAdapter.toJson(writer, apkFingerprint.getMd5());
            writer.name("sha1");
            this.stringAdapter.toJson(writer, apkFingerprint.getSha1());
            writer.name("sha256");
            this.stringAdapter.toJson(writer, apkFingerprint.getSha256());
            writer.name("min_sdk_version");
            // The primitive getters are boxed to fit the Integer adapter.
            this.intAdapter.toJson(writer, Integer.valueOf(apkFingerprint.getMinSdkVersion()));
            writer.name("max_sdk_version");
            this.intAdapter.toJson(writer, Integer.valueOf(apkFingerprint.getMaxSdkVersion()));
            writer.endObject();
            return;
        }
        throw new NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.");
    }
}
