/*
 * Maps times to byte offsets for data split into fixed-size blocks of samplesPerBlock samples,
 * starting at dataStart. The constructor fixes the block count and the duration. l picks a block
 * for a time and returns its start time and offset, adding the next block when the time falls
 * inside the chosen block.
 */
package media.extractor;

import K0.M_2;
import K0.N_2;

import r0.d0_2;

final class IndexSeekMap implements M_2 {
    private final AudioHeader header;
    private final long blockCount;
    private final long dataStart;
    private final long durationUs;
    private final int samplesPerBlock;

    public IndexSeekMap(AudioHeader header, int samplesPerBlock, long dataStart, long dataEnd) {
        this.header = header;
        this.samplesPerBlock = samplesPerBlock;
        this.dataStart = dataStart;
        // Integer division drops any trailing partial block: 1000 bytes with blockSize 256 gives 3
        // blocks.
        long count = (dataEnd - dataStart) / header.blockSize;
        this.blockCount = count;
        this.durationUs = blockTimeUs(count);
    }

    private long blockTimeUs(long blockIndex) {
        return d0_2.d1(blockIndex * this.samplesPerBlock, 1000000, this.header.sampleRate);
    }

    public boolean f() {
        return true;
    }

    public M_2.a_2 l(long timeUs) {
        // The division truncates: sampleRate 8000, samplesPerBlock 505 and timeUs 1,000,000 give
        // block 15. The values 0 and blockCount - 1 go to d0_2.p as bounds.
        long blockIndex = d0_2.p((this.header.sampleRate * timeUs) / (((long) this.samplesPerBlock) * 1000000), 0, this.blockCount - 1);
        long position = this.dataStart + (this.header.blockSize * blockIndex);
        long seekTimeUs = blockTimeUs(blockIndex);
        N_2 seekPoint = new N_2(seekTimeUs, position);
        // Also offer the following block when the requested time lies past this one.
        if (seekTimeUs < timeUs && blockIndex != this.blockCount - 1) {
            long nextBlockIndex = blockIndex + 1;
            long nextPosition = this.dataStart + (this.header.blockSize * nextBlockIndex);
            return new M_2.a_2(seekPoint, new N_2(blockTimeUs(nextBlockIndex), nextPosition));
        }
        return new M_2.a_2(seekPoint);
    }

    public long n() {
        return this.durationUs;
    }
}
