/*
 * Media3 Extractor that recognises HEIF input by peeking at its header. Everything after sniffing
 * goes to a SingleSampleExtractor tagged image/heif, which reads, seeks and initialises output for
 * it. sniff skips the 4-byte box size and then checks the next two 4-byte words in order against
 * fixed values.
 */
package heif;

import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorInput;
import androidx.media3.extractor.ExtractorOutput;
import androidx.media3.extractor.PositionHolder;
import androidx.media3.extractor.SingleSampleExtractor;

import java.io.IOException;
import java.util.List;

public final class HeifExtractor implements Extractor {
    /**
     * Four-byte scratch buffer, reused by each brand comparison.
     */
    private final ParsableByteArray buffer = new ParsableByteArray(4);
    private final SingleSampleExtractor mimeExtractor = new SingleSampleExtractor(-1, -1, "image/heif");

    @Override
    public void seek(long position, long timeUs) {
        this.mimeExtractor.seek(position, timeUs);
    }

    @Override
    public void release() {
    }

    @Override
    public Extractor getUnderlyingImplementation() {
        return Extractor.super.getUnderlyingImplementation();
    }

    @Override
    public int read(ExtractorInput extractorInput, PositionHolder positionHolder) throws IOException {
        return this.mimeExtractor.read(extractorInput, positionHolder);
    }

    @Override
    public boolean sniff(ExtractorInput extractorInput) throws IOException {
        // Skips the leading 4-byte box size so the first comparison reads bytes 4 to 7.
        extractorInput.advancePeekPosition(4);
        // "ftyp" box type, then the "heic" brand
        return matchBrand(extractorInput, 1718909296) && matchBrand(extractorInput, 1751476579);
    }

    /**
     * Each call peeks the next 4 bytes and advances the peek position, so a second call reads
     * bytes 8 to 11. The && stops after the first mismatch.
     */
    private boolean matchBrand(ExtractorInput extractorInput, int expected) throws IOException {
        // Resetting to length 4 moves the read position back to 0 before new bytes are copied in.
        this.buffer.reset(4);
        extractorInput.peekFully(this.buffer.getData(), 0, 4);
        // readUnsignedInt reads the 4 bytes big-endian as an unsigned value before the comparison.
        return this.buffer.readUnsignedInt() == expected;
    }

    @Override
    public void init(ExtractorOutput extractorOutput) {
        this.mimeExtractor.init(extractorOutput);
    }

    @Override
    public List getSniffFailureDetails() {
        return Extractor.super.getSniffFailureDetails();
    }
}
