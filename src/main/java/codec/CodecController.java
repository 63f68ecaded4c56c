/*
 * Describes operations on a codec within this package: start, flush, shutdown and release,
 * parameter updates, and queueing input buffers either plainly by size or with CryptoInfo for
 * encrypted input.
 */
package codec;

import android.os.Bundle;

import androidx.media3.decoder.CryptoInfo;

interface CodecController {
    void release();

    void setParameters(Bundle params);

    void queueSecureInputBuffer(
            int index,
            int offset,
            CryptoInfo cryptoInfo,
            long presentationTimeUs,
            int flags);

    void queueInputBuffer(
            int index,
            int offset,
            int size,
            long presentationTimeUs,
            int flags);

    void flush();

    void start();

    void shutdown();
}
