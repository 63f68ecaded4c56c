/*
 * Defines the API around a media codec together with what is needed to build one. A Configuration
 * collects the codec info, format, session handle, optional crypto, output surface and event
 * listener; a Factory turns it into a CodecWrapper. Callers move data through buffer indices: they
 * get or dequeue an input index, queue it plainly or with CryptoInfo, then dequeue output indices
 * and release them, either with a render timestamp or through releaseBuffer. Buffer events and
 * rendered frames can be observed through the two listener interfaces.
 */
package codec;

import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

import media.SessionHandle;
import crypto.CryptoInfo;

/**
 * Wrapper around a media codec.
 */
public interface CodecWrapper {

  /** Configuration used to create a {@link CodecWrapper}. */
  final class Configuration {

      public final CodecInfo codecInfo;

      public final MediaFormat format;

      public final SessionHandle mediaSession;

      public final MediaCrypto crypto;

      public final Surface surface;

      public final CodecEventListener eventListener;
      /**
       * Private, so instances come only from the two factory methods; note that surface comes
       * before crypto in this parameter list.
       */
      private Configuration(
              CodecInfo codecInfo,
              MediaFormat format,
              SessionHandle mediaSession,
              Surface surface,
              MediaCrypto crypto,
              CodecEventListener eventListener) {
          this.codecInfo = codecInfo;
          this.format = format;
          this.mediaSession = mediaSession;
          this.surface = surface;
          this.crypto = crypto;
          this.eventListener = eventListener;
      }

      /** Creates a {@code Configuration} without an output surface. */
      public static Configuration createWithoutSurface(CodecInfo codecInfo, MediaFormat format,
                                                       SessionHandle mediaSession, MediaCrypto crypto, CodecEventListener eventListener) {
          // The surface is null; this is the only factory method that sets an event listener.
          return new Configuration(codecInfo, format, mediaSession, null, crypto, eventListener);
      }

      /** Creates a {@code Configuration} with an output surface and no event listener. */
      public static Configuration createWithSurface(
              CodecInfo codecInfo,
              MediaFormat format,
              SessionHandle mediaSession,
              Surface surface,
              MediaCrypto crypto) {
          // The event listener is always null here.
          return new Configuration(codecInfo, format, mediaSession, surface, crypto, null);
      }
  }

  /** Factory for creating {@link CodecWrapper} instances. */
  interface Factory {
      /** Creates a codec for the given configuration. */
      CodecWrapper createCodec(Configuration configuration) throws IOException;

      /**
       * Created once when the interface is initialised, using the constructor without a Context,
       * unlike CodecFactories.createFactory.
       */
      @Deprecated
      Factory DEFAULT = new DefaultCodecFactory();
  }

  /**
   * Listener for rendered frames.
   */
  interface FrameRenderedListener {
    /**
     * Receives the wrapper that rendered the frame along with the frame's presentation time in
     * microseconds and a time in nanoseconds.
     */
    void onFrameRendered(CodecWrapper mediaCodec, long presentationTimeUs, long nanoTime);
  }

  /** Callback for observing buffer events. */
  interface BufferCallback {

      void onInputReady();

      /**
       * Both callbacks take no arguments, so the receiver must dequeue indices itself.
       */
      void onOutputReady();
  }

  void start();
  void setParameters(Bundle bundle);
  void flush();
  void stop();
  ByteBuffer getInputBuffer(int index);
  ByteBuffer getOutputBuffer(int index);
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
  MediaFormat getOutputFormat();
  void setOutputSurface(Surface surface);
  void setOutputEnabled(int index, boolean enabled);
  void releaseBuffer(int index);
  /**
   * Unlike releaseBuffer, this variant also takes a render timestamp in nanoseconds.
   */
  void releaseOutputBuffer(int index, long renderTimestampNs);
  void setOnFrameRenderedListener(FrameRenderedListener listener, Handler handler);
  boolean setCallback(BufferCallback callback);

  /**
   * The caller supplies the BufferInfo object used for the output buffer.
   */
  int dequeueOutputBufferIndex(MediaCodec.BufferInfo info);
  int dequeueInputBufferIndex();

  boolean isReady();


}
