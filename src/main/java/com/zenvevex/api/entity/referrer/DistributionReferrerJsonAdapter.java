/*
 * Converts DistributionReferrer to and from JSON objects with the keys id, name and key. The
 * constructor resolves String adapters from the Moshi instance once. fromJson streams the object's
 * members, matches each name against the options table, and builds the referrer only after the
 * whole object has been read. toJson writes all three keys in a fixed order. Only id is required:
 * a missing or null id fails the read, while name and key may be absent or null and then stay
 * null.
 */
package com.zenvevex.api.entity.referrer;

import java.util.Collections;

import com.squareup.moshi.internal.Util;



import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;

import java.io.IOException;

public final class DistributionReferrerJsonAdapter extends JsonAdapter<DistributionReferrer> {
    private final JsonReader.Options options;
    private final JsonAdapter<String> stringAdapter;
    private final JsonAdapter<String> nullableStringAdapter;

    public DistributionReferrerJsonAdapter(Moshi moshi) {
        // The order of names here sets the indexes that selectName returns in fromJson: 0 for id,
        // 1 for name and 2 for key.
        JsonReader.Options of = JsonReader.Options.of(new String[] { "id", "name", "key" });
        this.options = of;

        JsonAdapter adapter = moshi.adapter(String.class, Collections.emptySet(), "accessKey");
        this.stringAdapter = adapter;

        JsonAdapter adapter2 = moshi.adapter(String.class, Collections.emptySet(), "userDisplayName");
        this.nullableStringAdapter = adapter2;
    }

    public String toString() {
        return "GeneratedJsonAdapter(DistributionReferrer)";
    }

    @Override
    public DistributionReferrer fromJson(JsonReader reader) throws IOException {
        reader.beginObject();
        String accessKey = null;
        String userDisplayName = null;
        String onetimeToken = null;

        while (reader.hasNext()) {
            // selectName gives -1 for any key that is not in the options table, and those
            // name/value pairs are skipped, so extra fields do not break parsing.
            int selectName = reader.selectName(this.options);
            if (selectName != -1) {
                if (selectName == 0) {
                    accessKey = this.stringAdapter.fromJson(reader);
                    if (accessKey == null) {
                        JsonDataException unexpectedNull = Util.unexpectedNull("accessKey", "id", reader);
                        throw unexpectedNull;
                    }
                } else if (selectName != 1) {
                    if (selectName == 2) {
                        onetimeToken = this.nullableStringAdapter.fromJson(reader);
                    }
                } else {
                    userDisplayName = this.nullableStringAdapter.fromJson(reader);
                }
            } else {
                reader.skipName();
                reader.skipValue();
            }
        }
        reader.endObject();

        // This check runs after endObject, so a missing id is reported only once the object has
        // been fully consumed; an object such as {"name":"a"} fails here.
        if (accessKey == null) {
            JsonDataException missingProperty = Util.missingProperty("accessKey", "id", reader);
            throw missingProperty;
        }

        return new DistributionReferrer(accessKey, userDisplayName, onetimeToken);
    }

    @Override
    public void toJson(JsonWriter writer, DistributionReferrer value_) throws IOException {
        if (value_ == null) {
            throw new NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.");
        }
        writer.beginObject();
        writer.name("id");
        this.stringAdapter.toJson(writer, value_.getAccessKey());
        writer.name("name");
        this.nullableStringAdapter.toJson(writer, value_.getUserDisplayName());
        writer.name("key");
        this.nullableStringAdapter.toJson(writer, value_.getOnetimeToken());
        writer.endObject();
    }
}
