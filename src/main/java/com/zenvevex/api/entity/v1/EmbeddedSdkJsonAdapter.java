/*
 * Converts EmbeddedSdk to and from a JSON object with artifact_version, is_exact_artifact_version
 * and supported_features, all required. The constructor obtains three adapters from Moshi, one per
 * value type: String, primitive boolean and a List of SdkFeature. While streaming members,
 * fromJson holds each value in a nullable local, so an absent key can be told apart from a present
 * one. After the object closes, it checks presence and calls the three-argument EmbeddedSdk
 * constructor. toJson writes the three keys from the getters in the same order.
 */
package com.zenvevex.api.entity.v1;

import java.util.Collections;

import com.squareup.moshi.internal.Util;



import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import java.io.IOException;
import java.util.List;

public final class EmbeddedSdkJsonAdapter extends JsonAdapter<EmbeddedSdk> {
    private final JsonReader.Options options;
    private final JsonAdapter<String> stringAdapter;
    private final JsonAdapter<Boolean> booleanAdapter;
    private final JsonAdapter<List<SdkFeature>> listOfSdkFeatureAdapter;

    public EmbeddedSdkJsonAdapter(Moshi moshi) {
        // Key order fixes the indexes 0, 1 and 2 tested in fromJson. The JSON names differ from
        // the Java property names used in error messages, for example supported_features versus
        // features.
        JsonReader.Options of = JsonReader.Options.of("artifact_version", "is_exact_artifact_version", "supported_features");
        this.options = of;

        JsonAdapter adapter = moshi.adapter(String.class, Collections.emptySet(), "artifactVersion");
        this.stringAdapter = adapter;

        // Boolean.TYPE asks Moshi for the adapter of the primitive boolean type.
        JsonAdapter adapter2 = moshi.adapter(Boolean.TYPE, Collections.emptySet(), "isExactArtifactVersion");
        this.booleanAdapter = adapter2;

        // Types.newParameterizedType builds List<SdkFeature>, so the resolved adapter decodes each
        // element as an SdkFeature.
        JsonAdapter adapter3 = moshi.adapter(Types.newParameterizedType(List.class, SdkFeature.class), Collections.emptySet(), "features");
        this.listOfSdkFeatureAdapter = adapter3;
    }

    public String toString() {
        return "GeneratedJsonAdapter(EmbeddedSdk)";
    }

    @Override
    public EmbeddedSdk fromJson(JsonReader reader) throws IOException {
        reader.beginObject();
        String _artifactVersion = null;
        // A boxed Boolean is used so that null can mean "not yet seen"; a primitive would default
        // to false and hide a missing key.
        Boolean _isExactArtifactVersion = null;
        List<SdkFeature> _features = null;

        while (reader.hasNext()) {
            int selectName = reader.selectName(this.options);
            if (selectName != -1) {
                if (selectName == 0) {
                    _artifactVersion = this.stringAdapter.fromJson(reader);
                    if (_artifactVersion == null) {
                        JsonDataException unexpectedNull = Util.unexpectedNull("artifactVersion", "artifact_version", reader);
                        throw unexpectedNull;
                    }
                } else if (selectName == 1) {
                    _isExactArtifactVersion = this.booleanAdapter.fromJson(reader);
                    if (_isExactArtifactVersion == null) {
                        JsonDataException unexpectedNull = Util.unexpectedNull("isExactArtifactVersion", "is_exact_artifact_version", reader);
                        throw unexpectedNull;
                    }
                } else if (selectName == 2) {
                    _features = this.listOfSdkFeatureAdapter.fromJson(reader);
                    if (_features == null) {
                        JsonDataException unexpectedNull = Util.unexpectedNull("features", "supported_features", reader);
                        throw unexpectedNull;
                    }
                }
            } else {
                // Unknown keys are skipped together with their values, which keeps the reader on
                // the next member.
                reader.skipName();
                reader.skipValue();
            }
        }
        reader.endObject();

        if (_artifactVersion == null) {
            JsonDataException missingProperty = Util.missingProperty("artifactVersion", "artifact_version", reader);
            throw missingProperty;
        }
        if (_isExactArtifactVersion == null) {
            JsonDataException missingProperty = Util.missingProperty("isExactArtifactVersion", "is_exact_artifact_version", reader);
            throw missingProperty;
        }
        // Unboxing happens only after the null check above, so it cannot throw here.
        boolean _isExactArtifactVersion2 = _isExactArtifactVersion;
        if (_features == null) {
            JsonDataException missingProperty = Util.missingProperty("features", "supported_features", reader);
            throw missingProperty;
        }
        return new EmbeddedSdk(_artifactVersion, _isExactArtifactVersion2, _features);
    }

    @Override
    public void toJson(JsonWriter writer, EmbeddedSdk value_) throws IOException {
        if (value_ == null) {
            throw new NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.");
        }
        writer.beginObject();
        writer.name("artifact_version");
        this.stringAdapter.toJson(writer, value_.getArtifactVersion());
        writer.name("is_exact_artifact_version");
        // The primitive from isExactArtifactVersion is boxed because the adapter is typed
        // JsonAdapter<Boolean>.
        this.booleanAdapter.toJson(writer, Boolean.valueOf(value_.isExactArtifactVersion()));
        writer.name("supported_features");
        this.listOfSdkFeatureAdapter.toJson(writer, value_.getFeatures());
        writer.endObject();
    }
}
