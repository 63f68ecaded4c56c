/*
 * Maps ExtendUploadOfDeviceCaptureAssetRequest to and from a JSON object with the keys
 * base64_content_md5, content_type and content_length. base64_content_md5 is optional: fromJson
 * stores whatever its adapter returns, including null, and never checks it. content_type and
 * content_length must be present and non-null. content_length is read as a boxed Long so that its
 * absence can be detected, and is then unboxed into the constructor's long.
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

public final class ExtendUploadOfDeviceCaptureAssetRequestJsonAdapter extends JsonAdapter<ExtendUploadOfDeviceCaptureAssetRequest> {
  private final JsonReader.Options options;

  /**
   * Looked up with the same String type as stringAdapter, but its results are never null-checked,
   * so null passes through.
   */
  private final JsonAdapter<String> nullableStringAdapter;

  private final JsonAdapter<String> stringAdapter;

  /**
   * Looked up for primitive long through Long.TYPE.
   */
  private final JsonAdapter<Long> longAdapter;

  public ExtendUploadOfDeviceCaptureAssetRequestJsonAdapter(Moshi moshi) {
    Intrinsics.checkNotNullParameter(moshi, "moshi");
    JsonReader.Options of = JsonReader.Options.of("base64_content_md5", "content_type",
        "content_length");
    Intrinsics.checkNotNullExpressionValue(of, "of(...)");
    this.options = of;
    JsonAdapter<String> adapter = moshi.adapter(String.class, Collections.emptySet(), "base64ContentMd5");
    Intrinsics.checkNotNullExpressionValue(adapter, "adapter(...)");
    this.nullableStringAdapter = adapter;
    JsonAdapter<String> adapter2 = moshi.adapter(String.class, Collections.emptySet(), "contentType");
    Intrinsics.checkNotNullExpressionValue(adapter2, "adapter(...)");
    this.stringAdapter = adapter2;
    JsonAdapter<Long> adapter3 = moshi.adapter(Long.TYPE, Collections.emptySet(), "contentLength");
    Intrinsics.checkNotNullExpressionValue(adapter3, "adapter(...)");
    this.longAdapter = adapter3;
  }

  @Override
  public String toString() {
    // 61 is 21 prefix characters plus 39 for the class name plus 1 for ')'.
    StringBuilder stringBuilder = new StringBuilder(61);
    stringBuilder.append("GeneratedJsonAdapter(");
    stringBuilder.append("ExtendUploadOfDeviceCaptureAssetRequest");
    return stringBuilder.append(')').toString();
  }

  @Override
  public ExtendUploadOfDeviceCaptureAssetRequest fromJson(JsonReader reader) throws IOException {
    Intrinsics.checkNotNullParameter(reader, "reader");
    reader.beginObject();
    String base64ContentMd5 = null;
    String contentType = null;
    // Boxed so that null can mean content_length was never read.
    Long contentLength = null;
    while (reader.hasNext()) {
      switch (reader.selectName(this.options)) {
        case -1:
        // Unknown name: skip it together with its value.
        reader.skipName();
        reader.skipValue();
        break;
        case 0:
        // No null check here: an explicit null and an absent key both leave the field null.
        base64ContentMd5 = nullableStringAdapter.fromJson(reader);
        break;
        case 1: {
          String _result = stringAdapter.fromJson(reader);
          if (_result == null) {
            JsonDataException _e = Util.unexpectedNull("contentType", "content_type", reader);
            Intrinsics.checkNotNullExpressionValue(_e, "unexpectedNull(...)");
            throw _e;
          } else {
            contentType = _result;
          }
          break;
        }
        case 2: {
          Long _result = longAdapter.fromJson(reader);
          if (_result == null) {
            JsonDataException _e = Util.unexpectedNull("contentLength", "content_length", reader);
            Intrinsics.checkNotNullExpressionValue(_e, "unexpectedNull(...)");
            throw _e;
          } else {
            contentLength = _result;
          }
          break;
        }
      }
    }
    reader.endObject();
    // base64ContentMd5 gets no check, so only these two keys are required.
    if (contentType == null) {
      JsonDataException _e = Util.missingProperty("contentType", "content_type", reader);
      Intrinsics.checkNotNullExpressionValue(_e, "missingProperty(...)");
      throw _e;
    }
    if (contentLength == null) {
      JsonDataException _e = Util.missingProperty("contentLength", "content_length", reader);
      Intrinsics.checkNotNullExpressionValue(_e, "missingProperty(...)");
      throw _e;
    }
    // longValue() cannot meet a null here, because the check above has already thrown for one.
    return new ExtendUploadOfDeviceCaptureAssetRequest(base64ContentMd5, contentType, contentLength.longValue());
  }

  @Override
  public void toJson(JsonWriter writer,
      ExtendUploadOfDeviceCaptureAssetRequest value_) throws IOException {
    Intrinsics.checkNotNullParameter(writer, "writer");
    if (value_ == null) {
      throw new NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.");
    }
    writer.beginObject();
    writer.name("base64_content_md5");
    // The getter's value is passed on as is, so a null MD5 reaches the adapter, which decides how
    // it is written.
    nullableStringAdapter.toJson(writer, value_.getBase64ContentMd5());
    writer.name("content_type");
    stringAdapter.toJson(writer, value_.getContentType());
    writer.name("content_length");
    longAdapter.toJson(writer, value_.getContentLength());
    writer.endObject();
  }
}
