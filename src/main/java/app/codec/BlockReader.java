/*
 * Reads and writes a fixed run of blockSize ints at a byte offset in a RandomAccessFile, staging
 * every run in one reusable buffer of blockSize * 4 bytes. readBlocks seeks, fills the whole
 * buffer and decodes each 4-byte slot through IntByteConverter. writeBlocks encodes the values
 * into the same buffer and writes it in one call. Both need the file to already reach offset plus
 * the byte size. Because every call on an instance reuses that buffer, calls on one instance must
 * not overlap.
 */
package app.codec;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

public final class BlockReader {
    private final int blockSize;
    private final byte[] buffer;

    public BlockReader(int blockSize) {
        this.blockSize = blockSize;
        this.buffer = new byte[this.blockSize * 4];
    }

    public final int getBlockSize() {
        return this.blockSize;
    }

    public final long getByteSize() {
        // With blockSize 8 this gives 32 bytes, which is the exact length of the buffer.
        return this.blockSize * 4;
    }

    /**
     * Bit 2 of mask marks the offset as omitted, so mask 2 reads from the start of the file; any
     * other mask keeps the given offset.
     */
    public static List readBlocks$default(BlockReader blockReader, RandomAccessFile randomAccessFile, long offset, int mask, Object obj) {
        if ((mask & 2) != 0) {
            offset = 0;
        }
        return blockReader.readBlocks(randomAccessFile, offset);
    }

    public final List<Integer> readBlocks(RandomAccessFile raf, long offset) {
        try {
            Intrinsics.checkNotNullParameter(raf, "raf");
            // The file is never grown here: with blockSize 8 and offset 100, a file shorter than
            // 132 bytes is rejected before seeking.
            if (raf.length() < getByteSize() + offset) {
                throw new IllegalStateException("file size must be acquired");
            }
            raf.seek(offset);
            raf.readFully(this.buffer);
            // Slot i is decoded from buffer bytes i*4 onward, so index 2 starts at byte 8.
            Iterable indices = RangesKt.until(0, this.blockSize);
            Collection destination = new ArrayList(CollectionsKt.collectionSizeOrDefault(indices, 10));
            Iterator iterator2 = indices.iterator();
            while (iterator2.hasNext()) {
                int item = ((IntIterator) iterator2).nextInt();
                int index = item;
                destination.add(Integer.valueOf(IntByteConverter.Companion.readInt(this.buffer, index * 4)));
            }
            return (List) destination;
        } catch (Throwable e) {
            // The caught exception, such as an IOException from seek or readFully, reaches the
            // caller unwrapped even though the method declares none.
            throw sneakyThrow(e);
        }
    }

    public final void writeBlocks(RandomAccessFile raf, long offset, int... blockValues) throws IOException {
        Intrinsics.checkNotNullParameter(raf, "raf");
        Intrinsics.checkNotNullParameter(blockValues, "blockValues");
        // Exactly blockSize values are required so the buffer is filled completely.
        if (blockValues.length != this.blockSize) {
            throw new IllegalStateException("cannot write values more and/or less than the block size");
        }
        if (raf.length() < getByteSize() + offset) {
            throw new IllegalStateException("file size must be acquired");
        }
        // counter walks the buffer in value order, placing each value's encoded bytes right after
        // the previous one.
        int counter = 0;
        for (int i : blockValues) {
            byte[] intToBytes = IntByteConverter.intToBytes(i);
            for (byte cvt : intToBytes) {
                this.buffer[counter] = cvt;
                counter++;
            }
        }
        raf.seek(offset);
        raf.write(this.buffer);
    }

    // Rethrows checked I/O exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable propagates as is.
        throw (T) thrown;
    }
}
