/*
 * Handles a single required asset field. fromJson reads an object whose only known key is asset,
 * passes its value to the UploadableDeviceCaptureAsset adapter supplied by Moshi, and builds the
 * response. toJson writes the asset back under the same key. Other keys are skipped, and a null or
 * absent asset raises a JsonDataException.
 */
package com.zenvevex.api.entity.v2;

import java.io.IOException;

import java.util.Collections;

import com.squareup.moshi.internal.Util;

import kotlin.jvm.internal.Intrinsics;




import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;

public final class ExtendUploadOfDeviceCaptureAssetResponseJsonAdapter extends JsonAdapter<ExtendUploadOfDeviceCaptureAssetResponse> {
  private final JsonReader.Options options;

  /**
   * Obtained from the Moshi instance, so nested parsing follows whatever adapter it supplies for
   * UploadableDeviceCaptureAsset.
   */
  private final JsonAdapter<UploadableDeviceCaptureAsset> uploadableDeviceCaptureAssetAdapter;

  public ExtendUploadOfDeviceCaptureAssetResponseJsonAdapter(Moshi moshi) {
    Intrinsics.checkNotNullParameter(moshi, "moshi");
    JsonReader.Options of = JsonReader.Options.of("asset");
    Intrinsics.checkNotNullExpressionValue(of, "of(...)");
    this.options = of;
    JsonAdapter<UploadableDeviceCaptureAsset> adapter = moshi.adapter(UploadableDeviceCaptureAsset.class, Collections.emptySet(), "asset");
    Intrinsics.checkNotNullExpressionValue(adapter, "adapter(...)");
    this.uploadableDeviceCaptureAssetAdapter = adapter;
  }

  @Override
  public String toString() {
    // 62 is 21 prefix characters plus 40 for the class name plus 1 for ')'.
    StringBuilder stringBuilder = new StringBuilder(62);
    stringBuilder.append("GeneratedJsonAdapter(");
    stringBuilder.append("ExtendUploadOfDeviceCaptureAssetResponse");
    return stringBuilder.append(')').toString();
  }

  @Override
  public ExtendUploadOfDeviceCaptureAssetResponse fromJson(JsonReader reader) throws IOException {
    Intrinsics.checkNotNullParameter(reader, "reader");
    reader.beginObject();
    UploadableDeviceCaptureAsset asset = null;
    while (reader.hasNext()) {
      // With one name in options, selectName yields only 0 or -1.
      switch (reader.selectName(this.options)) {
        case -1:
        // Unknown name: skip it together with its value.
        reader.skipName();
        reader.skipValue();
        break;
        case 0:
        UploadableDeviceCaptureAsset _result = uploadableDeviceCaptureAssetAdapter.fromJson(reader);
        // Rejects {"asset": null}. An object without the key gets through the loop and fails at
        // the missing-property check below.
        if (_result == null) {
          JsonDataException _e = Util.unexpectedNull("asset", "asset", reader);
          Intrinsics.checkNotNullExpressionValue(_e, "unexpectedNull(...)");
          throw _e;
        } else {
          asset = _result;
        }
        break;
      }
    }
    reader.endObject();
    // An empty object or one holding only unknown keys ends here.
    if (asset == null) {
      JsonDataException _e = Util.missingProperty("asset", "asset", reader);
      Intrinsics.checkNotNullExpressionValue(_e, "missingProperty(...)");
      throw _e;
    }
    return new ExtendUploadOfDeviceCaptureAssetResponse(asset);
  }

  @Override
  public void toJson(JsonWriter writer,
      ExtendUploadOfDeviceCaptureAssetResponse value_) throws IOException {
    Intrinsics.checkNotNullParameter(writer, "writer");
    // A null response is refused; wrap with nullSafe() to allow it.
    if (value_ == null) {
      throw new NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.");
    }
    writer.beginObject();
    writer.name("asset");
    uploadableDeviceCaptureAssetAdapter.toJson(writer, value_.getAsset());
    writer.endObject();
  }
}
