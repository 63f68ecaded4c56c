package com.zenvevex.api.entity;

import L6.c_2;

import R6.T_2;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;

import app.collections.l_2;

/**
 * Reads and writes ApkFingerprint. Every one of its five fields is required.
 */
public final class ApkFingerprintJsonAdapter extends JsonAdapter<ApkFingerprint> {
    private final JsonAdapter<Integer> intAdapter;
    private final JsonReader.Options options;
    private final JsonAdapter<String> stringAdapter;

    public ApkFingerprintJsonAdapter(Moshi moshi) {
        l_2.f(moshi, "moshi");
        // The order of these names sets the indexes in fromJson: 0 md5, 1 sha1, 2 sha256, 3
        // min_sdk_version, 4 max_sdk_version. Reordering them changes which field each value goes
        // to.
        JsonReader.Options jsonOptions = JsonReader.Options.of("md5", "sha1", "sha256", "min_sdk_version", "max_sdk_version");
        l_2.e(jsonOptions, "of(...)");
        this.options = jsonOptions;
        JsonAdapter<String> stringJsonAdapter = moshi.adapter(String.class, T_2.d(), "md5");
        l_2.e(stringJsonAdapter, "adapter(...)");
        this.stringAdapter = stringJsonAdapter;
        JsonAdapter<Integer> intJsonAdapter = moshi.adapter(Integer.TYPE, T_2.d(), "minSdkVersion");
        l_2.e(intJsonAdapter, "adapter(...)");
        this.intAdapter = intJsonAdapter;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(36);
        sb.append("GeneratedJsonAdapter(");
        sb.append("ApkFingerprint");
        sb.append(')');
        String result = sb.toString();
        return result;
    }

    @Override
    public ApkFingerprint fromJson(JsonReader reader) {
        l_2.f(reader, "reader");
        reader.beginObject();
        String md5 = null;
        String sha1 = null;
        String sha256 = null;
        // Boxed so that an absent key stays null and can be told apart from a value of 0.
        Integer minSdkVersion = null;
        Integer maxSdkVersion = null;
        while (reader.hasNext()) {
            int index = reader.q(this.options);
            // Keys not in the options list are skipped, so extra server fields do not fail
            // parsing.
            if (index == -1) {
                reader.w();
                reader.skipValue();
            } else if (index != 0) {
                if (index != 1) {
                    if (index != 2) {
                        if (index != 3) {
                            // An explicit JSON null for a known key throws at once. It does not
                            // count as a missing key.
                            if (index == 4 && (maxSdkVersion = this.intAdapter.fromJson(reader)) == null) {
                                JsonDataException exception = c_2.x("maxSdkVersion", "max_sdk_version", reader);
                                l_2.e(exception, "unexpectedNull(...)");
                                throw exception;
                            }
                        } else if ((minSdkVersion = this.intAdapter.fromJson(reader)) == null) {
                            JsonDataException exception = c_2.x("minSdkVersion", "min_sdk_version", reader);
                            l_2.e(exception, "unexpectedNull(...)");
                            throw exception;
                        }
                    } else if ((sha256 = this.stringAdapter.fromJson(reader)) == null) {
                        JsonDataException exception = c_2.x("sha256", "sha256", reader);
                        l_2.e(exception, "unexpectedNull(...)");
                        throw exception;
                    }
                } else if ((sha1 = this.stringAdapter.fromJson(reader)) == null) {
                    JsonDataException exception = c_2.x("sha1", "sha1", reader);
                    l_2.e(exception, "unexpectedNull(...)");
                    throw exception;
                }
            } else if ((md5 = this.stringAdapter.fromJson(reader)) == null) {
                JsonDataException exception = c_2.x("md5", "md5", reader);
                l_2.e(exception, "unexpectedNull(...)");
                throw exception;
            }
        }
        reader.endObject();
        // Checked after the whole object is read. The first absent field in md5, sha1, sha256,
        // min, max order is the one reported.
        if (md5 == null) {
            JsonDataException exception = c_2.o("md5", "md5", reader);
            l_2.e(exception, "missingProperty(...)");
            throw exception;
        } else if (sha1 == null) {
            JsonDataException exception = c_2.o("sha1", "sha1", reader);
            l_2.e(exception, "missingProperty(...)");
            throw exception;
        } else if (sha256 == null) {
            JsonDataException exception = c_2.o("sha256", "sha256", reader);
            l_2.e(exception, "missingProperty(...)");
            throw exception;
        } else if (minSdkVersion == null) {
            JsonDataException exception = c_2.o("minSdkVersion", "min_sdk_version", reader);
            l_2.e(exception, "missingProperty(...)");
            throw exception;
        } else {
            int intValue = minSdkVersion.intValue();
            if (maxSdkVersion == null) {
                JsonDataException exception = c_2.o("maxSdkVersion", "max_sdk_version", reader);
                l_2.e(exception, "missingProperty(...)");
                throw exception;
            }
            return new ApkFingerprint(md5, sha1, sha256, intValue, maxSdkVersion.intValue());
        }
    }

    @Override
    public void toJson(JsonWriter writer, ApkFingerprint apkFingerprint) {
        l_2.f(writer, "writer");
        // A null fingerprint cannot be written directly and throws NullPointerException.
        if (apkFingerprint != null) {
            writer.c();
            // Keys are written under the same JSON names the reader expects, so output can be read
            // back.
            writer.q("md5");
            this.stringAdapter.toJson(writer, apkFingerprint.getMd5());
            writer.q("sha1");
            this.stringAdapter.toJson(writer, apkFingerprint.getSha1());
            writer.q("sha256");
            this.stringAdapter.toJson(writer, apkFingerprint.getSha256());
            writer.q("min_sdk_version");
            this.intAdapter.toJson(writer, Integer.valueOf(apkFingerprint.getMinSdkVersion()));
            writer.q("max_sdk_version");
            this.intAdapter.toJson(writer, Integer.valueOf(apkFingerprint.getMaxSdkVersion()));
            writer.k();
            return;
        }
        throw new NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.");
    }
}
