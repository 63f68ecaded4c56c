/*
 * Converts between a JSON object with one required "comment_mutes" array and CommentMutesResponse.
 * Each list element is handled by the Moshi adapter for MutedComment. The constructor resolves
 * that list adapter and the key table once, and fromJson and toJson reuse them on every call.
 */
package com.zenvevex.api.entity.v2;

import java.io.IOException;

import java.util.Collections;

import com.squareup.moshi.internal.Util;



import com.zenvevex.api.entity.MutedComment;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import java.util.List;

public final class CommentMutesResponseJsonAdapter extends JsonAdapter<CommentMutesResponse> {
    private final JsonAdapter<List<MutedComment>> listOfMutedCommentAdapter;
    /**
     * Key table for selectName: index 0 is "comment_mutes", and any other key yields -1.
     */
    private final JsonReader.Options options;

    public CommentMutesResponseJsonAdapter(Moshi moshi) {
        JsonReader.Options of = JsonReader.Options.of("comment_mutes");
        this.options = of;
        // Resolved once here so every read and write shares the same list adapter; "commentMutes"
        // is the property name Moshi puts in its error messages.
        JsonAdapter<List<MutedComment>> adapter = moshi.adapter(Types.newParameterizedType(List.class, MutedComment.class), Collections.emptySet(), "commentMutes");
        this.listOfMutedCommentAdapter = adapter;
    }

    @Override
    public String toString() {
        return "GeneratedJsonAdapter(CommentMutesResponse)";
    }

    @Override
    public CommentMutesResponse fromJson(JsonReader reader) throws IOException {
        reader.beginObject();
        List list = null;
        while (reader.hasNext()) {
            int selectName = reader.selectName(this.options);
            // Unknown keys are consumed, name then value, so extra fields in the payload don't
            // fail the read.
            if (selectName == -1) {
                reader.skipName();
                reader.skipValue();
            } else if (selectName == 0) {
                list = this.listOfMutedCommentAdapter.fromJson(reader);
                // An explicit JSON null is rejected at once with both the property and JSON names,
                // rather than surfacing later as a missing field.
                if (list == null) {
                    JsonDataException unexpectedNull = Util.unexpectedNull("commentMutes", "comment_mutes", reader);
                    throw unexpectedNull;
                }
            }
        }
        reader.endObject();
        // A repeated key overwrites list, so the last occurrence wins; an absent key leaves list
        // null and ends in the missing-property error below.
        if (list != null) {
            return new CommentMutesResponse(list);
        }
        JsonDataException missingProperty = Util.missingProperty("commentMutes", "comment_mutes", reader);
        throw missingProperty;
    }

    @Override
    public void toJson(JsonWriter jsonWriter, CommentMutesResponse commentMutesResponse) throws IOException {
        // A null response cannot be written directly; callers must wrap the adapter with nullSafe
        // to allow it.
        if (commentMutesResponse != null) {
            jsonWriter.beginObject();
            jsonWriter.name("comment_mutes");
            this.listOfMutedCommentAdapter.toJson(jsonWriter, commentMutesResponse.getCommentMutes());
            jsonWriter.endObject();
            return;
        }
        throw new NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.");
    }
}
