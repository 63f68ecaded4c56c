/*
 * Maps AvailableAppResponse to and from a JSON object with the keys my_apps, shared_apps and
 * distributions. Two array adapters are resolved once in the constructor, and the AppPackage array
 * adapter serves both package lists. fromJson fills local variables while streaming the members
 * and skips unknown keys. Only after the closing brace does it check that all three arrays were
 * present. toJson writes the same three keys in a fixed order.
 */
package com.zenvevex.api.entity.v1;

import java.util.Collections;

import com.squareup.moshi.internal.Util;



import com.zenvevex.api.entity.AppPackage;
import com.zenvevex.api.entity.Distribution;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import java.io.IOException;

public final class AvailableAppResponseJsonAdapter extends JsonAdapter<AvailableAppResponse> {
    private final JsonReader.Options options;
    private final JsonAdapter<AppPackage[]> arrayOfAppPackageAdapter;
    private final JsonAdapter<Distribution[]> arrayOfDistributionAdapter;

    public AvailableAppResponseJsonAdapter(Moshi moshi) {
        // The index order 0, 1, 2 set here is what the selectName branches in fromJson test
        // against.
        JsonReader.Options of = JsonReader.Options.of("my_apps", "shared_apps", "distributions");
        this.options = of;

        // Types.arrayOf builds the AppPackage[] type, so Moshi supplies an adapter for the whole
        // array, which delegates each element to the AppPackage adapter.
        JsonAdapter adapter = moshi.adapter(Types.arrayOf(AppPackage.class), Collections.emptySet(), "myApps");
        this.arrayOfAppPackageAdapter = adapter;

        JsonAdapter adapter2 = moshi.adapter(Types.arrayOf(Distribution.class), Collections.emptySet(), "distributions");
        this.arrayOfDistributionAdapter = adapter2;
    }

    public String toString() {
        return "GeneratedJsonAdapter(AvailableAppResponse)";
    }

    @Override
    public AvailableAppResponse fromJson(JsonReader reader) throws IOException {
        reader.beginObject();
        AppPackage[] myApps = null;
        AppPackage[] sharedApps = null;
        Distribution[] distributions = null;

        while (reader.hasNext()) {
            int selectName = reader.selectName(this.options);
            if (selectName != -1) {
                if (selectName == 0) {
                    // Every array is mandatory and non-null. An empty JSON array [] is accepted
                    // and yields a zero-length array, while null is rejected here.
                    myApps = this.arrayOfAppPackageAdapter.fromJson(reader);
                    if (myApps == null) {
                        JsonDataException unexpectedNull = Util.unexpectedNull("myApps", "my_apps", reader);
                        throw unexpectedNull;
                    }
                } else if (selectName == 1) {
                    // This reuses the same adapter as my_apps, since both members share the
                    // AppPackage[] type.
                    sharedApps = this.arrayOfAppPackageAdapter.fromJson(reader);
                    if (sharedApps == null) {
                        JsonDataException unexpectedNull = Util.unexpectedNull("sharedApps", "shared_apps", reader);
                        throw unexpectedNull;
                    }
                } else if (selectName == 2) {
                    distributions = this.arrayOfDistributionAdapter.fromJson(reader);
                    if (distributions == null) {
                        JsonDataException unexpectedNull = Util.unexpectedNull("distributions", "distributions", reader);
                        throw unexpectedNull;
                    }
                }
            } else {
                // Unrecognized members are consumed name and value together, so the reader stays
                // positioned at the next member.
                reader.skipName();
                reader.skipValue();
            }
        }
        reader.endObject();

        // Missing keys are checked in the order my_apps, shared_apps, distributions, so when
        // several are absent the exception names the first of these. For an empty object {} it
        // names myApps.
        if (myApps == null) {
            JsonDataException missingProperty = Util.missingProperty("myApps", "my_apps", reader);
            throw missingProperty;
        }
        if (sharedApps == null) {
            JsonDataException missingProperty2 = Util.missingProperty("sharedApps", "shared_apps", reader);
            throw missingProperty2;
        }
        if (distributions != null) {
            return new AvailableAppResponse(myApps, sharedApps, distributions);
        }
        JsonDataException missingProperty3 = Util.missingProperty("distributions", "distributions", reader);
        throw missingProperty3;
    }

    @Override
    public void toJson(JsonWriter writer, AvailableAppResponse value_) throws IOException {
        if (value_ == null) {
            throw new NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.");
        }
        writer.beginObject();

        writer.name("my_apps");
        this.arrayOfAppPackageAdapter.toJson(writer, value_.getMyApps());
        writer.name("shared_apps");
        this.arrayOfAppPackageAdapter.toJson(writer, value_.getSharedApps());
        writer.name("distributions");
        this.arrayOfDistributionAdapter.toJson(writer, value_.getDistributions());

        writer.endObject();
    }
}
