/*
 * Returns a new AudioRecord builder with nothing set on it.
 */
package app.media;

import android.media.AudioRecord;

public final class AudioRecordKt {
    public static AudioRecord.Builder newBuilder() {
        return new AudioRecord.Builder();
    }
}
