/*
 * Serializes AvailableDistributionsResponse as a one-member JSON object whose distributions value
 * is handled by a Moshi adapter for Distribution arrays. fromJson streams the object, keeps that
 * member and skips any other key. It builds the response only if the array was present and
 * non-null. toJson writes the single member back.
 */
package com.zenvevex.api.entity.v1;

import java.util.Collections;

import com.squareup.moshi.internal.Util;



import com.zenvevex.api.entity.Distribution;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import java.io.IOException;

public final class AvailableDistributionsResponseJsonAdapter extends JsonAdapter<AvailableDistributionsResponse> {
    private final JsonReader.Options options;
    private final JsonAdapter<Distribution[]> arrayOfDistributionAdapter;

    public AvailableDistributionsResponseJsonAdapter(Moshi moshi) {
        JsonReader.Options of = JsonReader.Options.of("distributions");
        this.options = of;

        // Types.arrayOf describes Distribution[] so that Moshi can supply an adapter for the whole
        // array.
        JsonAdapter adapter = moshi.adapter(Types.arrayOf(Distribution.class), Collections.emptySet(), "distributions");
        this.arrayOfDistributionAdapter = adapter;
    }

    public String toString() {
        return "GeneratedJsonAdapter(AvailableDistributionsResponse)";
    }

    @Override
    public AvailableDistributionsResponse fromJson(JsonReader reader) throws IOException {
        reader.beginObject();
        Distribution[] distributions = null;

        while (reader.hasNext()) {
            int selectName = reader.selectName(this.options);
            if (selectName != -1) {
                // With one option, selectName yields only 0 or -1, so this check covers every
                // recognized name.
                if (selectName == 0) {
                    distributions = this.arrayOfDistributionAdapter.fromJson(reader);
                    // A JSON null fails at once. An empty object {} passes the loop but fails at
                    // the missingProperty check after endObject. An empty array [] is accepted as
                    // a zero-length array.
                    if (distributions == null) {
                        JsonDataException unexpectedNull = Util.unexpectedNull("distributions", "distributions", reader);
                        throw unexpectedNull;
                    }
                }
            } else {
                // Skipping both the name and the value keeps the reader aligned on the next
                // member.
                reader.skipName();
                reader.skipValue();
            }
        }
        reader.endObject();

        if (distributions != null) {
            return new AvailableDistributionsResponse(distributions);
        }
        JsonDataException missingProperty = Util.missingProperty("distributions", "distributions", reader);
        throw missingProperty;
    }

    @Override
    public void toJson(JsonWriter writer, AvailableDistributionsResponse value_) throws IOException {
        if (value_ == null) {
            throw new NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.");
        }
        writer.beginObject();

        writer.name("distributions");
        this.arrayOfDistributionAdapter.toJson(writer, value_.getDistributions());

        writer.endObject();
    }
}
