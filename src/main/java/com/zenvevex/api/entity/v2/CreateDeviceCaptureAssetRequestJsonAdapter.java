/*
 * Reads and writes CreateDeviceCaptureAssetRequest as a JSON object with seven snake_case keys,
 * three of them optional strings and four required. Keys are matched by index against the options
 * table built in the constructor, and values are decoded through three shared adapters into local
 * variables. Required fields are checked, and the constructor called, only after the closing brace
 * is consumed. toJson writes all seven keys in the same order as the table.
 */
package com.zenvevex.api.entity.v2;

import java.io.IOException;

import java.util.Collections;

import com.squareup.moshi.internal.Util;



import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;

public final class CreateDeviceCaptureAssetRequestJsonAdapter extends JsonAdapter<CreateDeviceCaptureAssetRequest> {
    private final JsonAdapter<Long> longAdapter;
    /**
     * Used for distribution_id, package_name and app_owner_name, whose values may be null and are
     * stored without checks.
     */
    private final JsonAdapter<String> nullableStringAdapter;
    private final JsonReader.Options options;
    /**
     * Used for base64_content_md5 and content_type; fromJson rejects a null result from it.
     */
    private final JsonAdapter<String> stringAdapter;

    public CreateDeviceCaptureAssetRequestJsonAdapter(Moshi moshi) {
        // The order of these names fixes the case numbers in fromJson: 0 to 2 are the optional
        // strings, 3 is revision, 4 the MD5, 5 the content type and 6 the content length.
        // Reordering one side without the other misroutes values.
        JsonReader.Options of = JsonReader.Options.of("distribution_id", "package_name", "app_owner_name", "revision", "base64_content_md5", "content_type", "content_length");
        this.options = of;
        JsonAdapter<String> adapter = moshi.adapter(String.class, Collections.emptySet(), "distributionAccessKey");
        this.nullableStringAdapter = adapter;
        // Long.TYPE requests the adapter for primitive long, which is shared by revision and
        // content_length.
        JsonAdapter<Long> adapter2 = moshi.adapter(Long.TYPE, Collections.emptySet(), "revision");
        this.longAdapter = adapter2;
        JsonAdapter<String> adapter3 = moshi.adapter(String.class, Collections.emptySet(), "base64ContentMd5");
        this.stringAdapter = adapter3;
    }

    @Override
    public String toString() {
        return "GeneratedJsonAdapter(CreateDeviceCaptureAssetRequest)";
    }

    @Override
    public CreateDeviceCaptureAssetRequest fromJson(JsonReader reader) throws IOException {
        reader.beginObject();
        // All locals start null, so after the loop null means the key never appeared; the three
        // optional strings simply stay null when absent.
        String str = null;
        String str2 = null;
        String str3 = null;
        String str4 = null;
        Long l = null;
        String str5 = null;
        Long l2 = null;
        while (reader.hasNext()) {
            switch (reader.selectName(this.options)) {
                // Unknown keys are consumed and ignored, including nested values.
                case -1:
                    reader.skipName();
                    reader.skipValue();
                    continue;
                case 0:
                    str = this.nullableStringAdapter.fromJson(reader);
                    continue;
                case 1:
                    str2 = this.nullableStringAdapter.fromJson(reader);
                    continue;
                case 2:
                    str3 = this.nullableStringAdapter.fromJson(reader);
                    continue;
                case 3:
                    // A null read for revision raises unexpectedNull naming both the property and
                    // the JSON key; cases 4 to 6 guard their values the same way.
                    Long fromJson = this.longAdapter.fromJson(reader);
                    if (fromJson == null) {
                        JsonDataException unexpectedNull = Util.unexpectedNull("revision", "revision", reader);
                        throw unexpectedNull;
                    }
                    l = fromJson;
                    continue;
                case 4:
                    str4 = this.stringAdapter.fromJson(reader);
                    if (str4 == null) {
                        JsonDataException unexpectedNull2 = Util.unexpectedNull("base64ContentMd5", "base64_content_md5", reader);
                        throw unexpectedNull2;
                    }
                    continue;
                case 5:
                    str5 = this.stringAdapter.fromJson(reader);
                    if (str5 == null) {
                        JsonDataException unexpectedNull3 = Util.unexpectedNull("contentType", "content_type", reader);
                        throw unexpectedNull3;
                    }
                    continue;
                case 6:
                    Long fromJson2 = this.longAdapter.fromJson(reader);
                    if (fromJson2 == null) {
                        JsonDataException unexpectedNull4 = Util.unexpectedNull("contentLength", "content_length", reader);
                        throw unexpectedNull4;
                    }
                    l2 = fromJson2;
                    continue;
            }
        }
        reader.endObject();
        // Required fields are checked in this fixed order and only the first absent one is
        // reported: with both revision and content_length missing, the error names revision.
        if (l == null) {
            JsonDataException missingProperty = Util.missingProperty("revision", "revision", reader);
            throw missingProperty;
        } else if (str4 == null) {
            JsonDataException missingProperty2 = Util.missingProperty("base64ContentMd5", "base64_content_md5", reader);
            throw missingProperty2;
        } else if (str5 == null) {
            JsonDataException missingProperty3 = Util.missingProperty("contentType", "content_type", reader);
            throw missingProperty3;
        } else if (l2 != null) {
            // Example:
            // {"revision":3,"base64_content_md5":"abc","content_type":"image/png","content_length":1024}
            // yields a request with null distribution, package and owner values, revision 3 and
            // length 1024.
            return new CreateDeviceCaptureAssetRequest(str, str2, str3, l.longValue(), str4, str5, l2.longValue());
        } else {
            JsonDataException missingProperty4 = Util.missingProperty("contentLength", "content_length", reader);
            throw missingProperty4;
        }
    }

    @Override
    public void toJson(JsonWriter jsonWriter, CreateDeviceCaptureAssetRequest createDeviceCaptureAssetRequest) throws IOException {
        // A null request throws instead of writing JSON null; callers wrap the adapter in nullSafe
        // to write one.
        if (createDeviceCaptureAssetRequest != null) {
            jsonWriter.beginObject();
            jsonWriter.name("distribution_id");
            this.nullableStringAdapter.toJson(jsonWriter, createDeviceCaptureAssetRequest.getDistributionAccessKey());
            jsonWriter.name("package_name");
            this.nullableStringAdapter.toJson(jsonWriter, createDeviceCaptureAssetRequest.getPackageName());
            jsonWriter.name("app_owner_name");
            this.nullableStringAdapter.toJson(jsonWriter, createDeviceCaptureAssetRequest.getAppOwnerName());
            jsonWriter.name("revision");
            // The primitive getter values are boxed with Long.valueOf to fit the Long adapter;
            // content_length below is handled the same way.
            this.longAdapter.toJson(jsonWriter, Long.valueOf(createDeviceCaptureAssetRequest.getRevision()));
            jsonWriter.name("base64_content_md5");
            this.stringAdapter.toJson(jsonWriter, createDeviceCaptureAssetRequest.getBase64ContentMd5());
            jsonWriter.name("content_type");
            this.stringAdapter.toJson(jsonWriter, createDeviceCaptureAssetRequest.getContentType());
            jsonWriter.name("content_length");
            this.longAdapter.toJson(jsonWriter, Long.valueOf(createDeviceCaptureAssetRequest.getContentLength()));
            jsonWriter.endObject();
            return;
        }
        throw new NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.");
    }
}
