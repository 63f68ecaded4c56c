/*
 * Reads codewords through CodewordReader and runs correctBlock on a fixed first block of 10 data
 * and 10 check bytes. It then takes a layer count from the low four bits of the first byte, and
 * that count sets the sizes of two interleaved blocks starting at index 20. The data bytes of both
 * areas are joined and passed to CodewordDecoder, and the total returned by every correctBlock
 * call is stored on the result.
 */
package decoding;

import i6.d_2;
import i6.f_2;

import java.util.Map;

import o6.e_2;

public final class MatrixDecoder {

    private final q6.c_2 decoder;

    public MatrixDecoder() {
        this.decoder = new q6.c_2(q6.a_2.o);
    }

    // Mode 0 corrects the whole block; modes 1 and 2 correct only the even or odd interleaved codewords.
    private int correctBlock(byte[] bytes, int offset, int dataTotal, int eccTotal, int borderMode) throws d_2 {
        // With borderMode 1 and 84 + 40 = 124 bytes, skip is 2 and block has 62 slots; the even
        // positions i = 0, 2, 4 and so on land at i / 2.
        int totalBytes = dataTotal + eccTotal;
        int skip = (borderMode == 0) ? 1 : 2;
        int[] block = new int[totalBytes / skip];
        for (int i = 0; i < totalBytes; i++) {
            if (borderMode == 0 || i % 2 == borderMode - 1) {
                block[i / skip] = bytes[i + offset] & 0xFF;
            }
        }
        int corrections;
        try {
            corrections = decoder.a(block, eccTotal / skip);
        } catch (q6.d_2 re) {
            // Any failure from the decoder field is rethrown as this method's own checked
            // exception.
            throw d_2.a();
        }
        // Only data positions are written back; the check bytes stay as they were, and decode
        // never copies them into its output.
        for (int i = 0; i < dataTotal; i++) {
            if (borderMode == 0 || i % 2 == borderMode - 1) {
                bytes[i + offset] = (byte) block[i / skip];
            }
        }
        return corrections;
    }

    public e_2 decode(o6.b_2 bits, Map<i6.e_2, ?> hints) throws d_2, f_2 {
        CodewordReader parser = new CodewordReader(bits);
        byte[] rawCodewords = parser.readCodewords();

        // The first 20 bytes form the fixed block, and only the first 10 of them are data.
        int corrections = correctBlock(rawCodewords, 0, 10, 10, 0);

        int layers = rawCodewords[0] & 0x0F;
        int dataTotal;
        byte[] editedBytes;

        switch (layers) {
            case 2: case 3: case 4:
                dataTotal = 84;
                corrections += correctBlock(rawCodewords, 20, dataTotal, 40, 1);
                corrections += correctBlock(rawCodewords, 20, dataTotal, 40, 2);
                editedBytes = new byte[94];
                break;
            case 5:
                dataTotal = 68;
                corrections += correctBlock(rawCodewords, 20, dataTotal, 56, 1);
                corrections += correctBlock(rawCodewords, 20, dataTotal, 56, 2);
                editedBytes = new byte[78];
                break;
            // Any layer value other than 2 to 5 throws before any bytes are joined.
            default:
                throw f_2.a();
        }

        // Joins the first block's 10 data bytes with the data that starts at index 20, skipping
        // that block's check bytes; for layers 2 to 4 this is 10 + 84 = 94 bytes, and for layer 5
        // it is 10 + 68 = 78.
        System.arraycopy(rawCodewords, 0, editedBytes, 0, 10);
        System.arraycopy(rawCodewords, 20, editedBytes, 10, editedBytes.length - 10);
        e_2 decoderResult = CodewordDecoder.decode(editedBytes, layers);
        decoderResult.n(corrections);
        return decoderResult;
    }
}
