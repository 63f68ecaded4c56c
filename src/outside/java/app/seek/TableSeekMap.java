/*
 * Maps between time and stream position using the 100-entry table read by SeekHeader. The entries
 * are unsigned bytes, so 256 marks the end of the data. create keeps the duration from
 * SeekHeader.getDurationUs in the dataSize field, and both lookups interpolate linearly between
 * neighbouring entries. Without a table, seek points go to the first frame and every position maps
 * to time 0.
 */
package app.seek;

import K0.M_2;
import K0.N_2;

import r0.d0_2;

/* pkg */ final class TableSeekMap implements Seeker {
    private final long startPosition;
    private final int headerSize;

    private final long dataSize;

    private final int bitrate;
    private final long dataLength;
    private final long endPosition;

    private final long[] table;

    private TableSeekMap(long startPosition, int headerSize, long dataSize, int bitrate, long dataLength, long[] table) {
        this.startPosition = startPosition;
        this.headerSize = headerSize;
        this.dataSize = dataSize;
        this.bitrate = bitrate;
        this.dataLength = dataLength;
        this.table = table;

        // -1 means the data length is unknown, so the end is too; start 1000 and length 50000 give
        // 51000.
        this.endPosition = dataLength != -1L ? startPosition + dataLength : -1L;
    }

    public static TableSeekMap create(SeekHeader seekHeader, long startPosition) {
        final long durationUs = seekHeader.getDurationUs();

        // SeekHeader.getDurationUs returns this value when frameCount is -1 or 0, and without a
        // duration no map is built.
        if (durationUs == -9223372036854775807L) return null;

        return new TableSeekMap(
                startPosition,
                seekHeader.format.c,
                durationUs,
                seekHeader.format.f,
                seekHeader.dataSize,
                seekHeader.toc
        );
    }

    /**
     * Scales the stored duration by percent/100; for example, 10_000_000 and 25 give 2_500_000.
     */
    private long percentToByteOffset(int percent) {
        return (dataSize * percent) / 100;
    }

    @Override
    public long getEndPosition() {
        return endPosition;
    }

    @Override
    public long getFirstFramePosition() {
        return startPosition + headerSize;
    }

    @Override
    public boolean isSeekable() {
        return table != null;
    }

    @Override
    public long getTimeUsForPosition(long position) {
        final long offsetFromStart = position - startPosition;
        // Positions inside the header map to time 0.
        if (isSeekable()
                && offsetFromStart > headerSize
        ) {
            // Interpolate between the two table entries around the position.
            final long[] table = r0.a_2.i(this.table);
            // Position scaled to the 0..256 range of the table entries
            final double percent = (offsetFromStart * 256d) / dataLength;

            final int idx = d0_2.h(table, (long) percent, true, true);
            final long offsetA = percentToByteOffset(idx);
            final long tocA = table[idx];

            final long offsetB = percentToByteOffset(idx + 1);
            // Past the last entry, the upper bound is 256, the end of the data.
            final long tocB = idx == 99 ? 256 : table[idx + 1];

            // Equal neighbours would divide by zero, so the fraction is 0 and the lower value is
            // used.
            final double fraction = tocA == tocB ? 0 : (percent - tocA) / (tocB - tocA);
            return offsetA + Math.round(fraction * (offsetB - offsetA));
        } else {
            return 0;
        }
    }

    @Override
    public M_2.a_2 getSeekPoints(long timeUs) {
        if (!isSeekable()) {
            return new M_2.a_2(new N_2(0, startPosition + headerSize));
        }

        final long timeUsConstrained = d0_2.p(timeUs, 0L, dataSize);
        // Example: a stored duration of 10_000_000 and timeUs 2_550_000 give percent 25.5. With
        // table[25] at 64 and table[26] at 68, offset is 66, and a dataLength of 1_000_000 gives
        // round(66/256*1_000_000) = 257813.
        double percent = (timeUsConstrained * 100d) / dataSize;
        double offset;
        if (percent <= 0) {
            offset = 0;
        } else if (percent >= 100) {
            offset = 256;
        } else {
            final int i = (int) percent;
            final long[] table = r0.a_2.i(this.table);
            final double ta = table[i];
            final double tb = i == 99 ? 256 : table[i + 1];
            offset = ta + ((percent - i) * (tb - ta));
        }
        long seekPosition = (long) Math.round((offset / 256d) * dataLength);
        seekPosition = d0_2.p(seekPosition, headerSize, dataLength - 1);
        return new M_2.a_2(
                new N_2(timeUsConstrained, startPosition + seekPosition));
    }

    @Override
    public int getAverageBitrate() {
        return bitrate;
    }

    @Override
    public long getDataSize() {
        return dataSize;
    }
}
