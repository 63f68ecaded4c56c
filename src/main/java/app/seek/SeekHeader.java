package app.seek;

import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.common.util.Util;
import androidx.media3.extractor.MpegAudioUtil;

/**
 * Parsed seek-frame header. Each optional field is -1, or null for the table, when its flag bit is
 * clear.
 */
final class SeekHeader {

    /** Header of the seek frame. */
    public final MpegAudioUtil.Header format;

    /** Number of frames, or -1 if absent from the header. */
    public final long frameCount;

    /** Size in bytes, or -1 if absent from the header. */
    public final long dataSize;

    /** Entries in the Seek Table, or null if it does not exist */
    public final long[] toc;

    /** Number of samples which should be ignored for encoder delay, or -1. */
    public final int encoderDelay;
    /** Number of samples which should be ignored for encoder padding, or -1. */
    public final int encoderPadding;

    private SeekHeader(
            MpegAudioUtil.Header format,
            long frameCount,
            long dataSize,
            long[] toc,
            int encoderDelay,
            int encoderPadding
    ) {
        this.format = new MpegAudioUtil.Header(format);
        this.frameCount = frameCount;
        this.dataSize = dataSize;
        this.toc = toc;
        this.encoderDelay = encoderDelay;
        this.encoderPadding = encoderPadding;
    }

    /**
     * Fields are read in a fixed order, so changing any read shifts every later field. Flag bits:
     * 1 frame count, 2 byte size, 4 a 100-entry table, 8 four bytes that are skipped.
     */
    public static SeekHeader parse(MpegAudioUtil.Header format, ParsableByteArray buffer) {
        final int flags = buffer.readInt();
        final int frameCount = (flags & 1) != 0 ? buffer.readUnsignedIntToInt() : -1;
        final long dataSize = (flags & 2) != 0 ? buffer.readUnsignedInt() : -1L;

        final long[] toc;
        if ((flags & 4) == 4) {
            toc = new long[100];
            for (int i = 0; i < 100; ++i) {
                toc[i] = buffer.readUnsignedByte();
            }
        } else {
            toc = null;
        }

        // These four bytes are not kept but must be consumed so the delay and padding read lines
        // up.
        if ((flags & 8) != 0) {
            buffer.skipBytes(4);
        }

        final int encoderPadding;
        final int encoderDelay;
        // Encoder delay and padding, 12 bits each
        if (buffer.bytesLeft() >= 24) {
            buffer.skipBytes(21);
            int encoderDelayAndPadding = buffer.readUnsignedInt24();
            encoderPadding = encoderDelayAndPadding & 0xFFF;
            encoderDelay = (encoderDelayAndPadding & 0x00FFF000) >> 12;
        } else {
            encoderDelay = -1;
            encoderPadding = -1;
        }

        return new SeekHeader(format, frameCount, dataSize, toc, encoderDelay, encoderPadding);
    }

    /**
     * A missing (-1) or zero frame count yields -9223372036854775807, which callers test for by
     * exact value.
     */
    public long getDurationUs() {
        return frameCount == -1 || frameCount == 0 ? -9223372036854775807L
                : Util.sampleCountToDurationUs((frameCount * format.samplesPerFrame) - 1, format.sampleRate);
    }
}
