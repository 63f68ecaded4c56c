package app.seek;

import K0.I_2;

import r0.d0_2;

/**
 * Parsed seek-frame header. Each optional field is -1, or null for the table, when its flag bit is
 * clear.
 */
final class SeekHeader {

    /** Header of the seek frame. */
    public final I_2.a_2 format;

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
            I_2.a_2 format,
            long frameCount,
            long dataSize,
            long[] toc,
            int encoderDelay,
            int encoderPadding
    ) {
        this.format = new I_2.a_2(format);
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
    public static SeekHeader parse(I_2.a_2 format, r0.I_2 buffer) {
        final int flags = buffer.v();
        final int frameCount = (flags & 1) != 0 ? buffer.Q() : -1;
        final long dataSize = (flags & 2) != 0 ? buffer.O() : -1L;

        final long[] toc;
        if ((flags & 4) == 4) {
            toc = new long[100];
            for (int i = 0; i < 100; ++i) {
                toc[i] = buffer.M();
            }
        } else {
            toc = null;
        }

        // These four bytes are not kept but must be consumed so the delay and padding read lines
        // up.
        if ((flags & 8) != 0) {
            buffer.c0(4);
        }

        final int encoderPadding;
        final int encoderDelay;
        // Encoder delay and padding, 12 bits each
        if (buffer.a() >= 24) {
            buffer.c0(21);
            int encoderDelayAndPadding = buffer.P();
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
                : d0_2.c1((frameCount * format.g) - 1, format.d);
    }
}
