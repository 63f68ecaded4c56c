package metadata;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.media3.exoplayer.h_2;

import java.util.ArrayList;
import java.util.List;

import o0.G_2;
import o0.w_2;

import r0.d0_2;

import w0.P_2;
import w0.W_2;

/** A renderer for metadata. */
public final class MetadataRenderer extends h_2 implements Handler.Callback {
  /**
   * Reads metadata samples, decodes them, and holds at most one decoded result until the playback
   * position reaches its time. Only then does it hand the result to the listener.
   */
  private final MetadataDecoderFactory decoderFactory;
  private final MetadataListener listener;
  private final Handler handler;
  private final T0.b_2 inputBuffer;
  private final boolean outputImmediately;

  private T0.a_2 decoder;
  private boolean inputEnded;
  private boolean outputEnded;
  private long subsampleOffsetUs;
  private long streamOffsetUs;
  private G_2 pendingMetadata;

  /**
   * Creates a new instance.
   *
   * @param listener The metadata listener.
   * @param outputLooper The looper associated with the thread on which metadata should be output.
   *     If you don't need metadata to be output on a specific thread, pass {@code null}.
   */
  public MetadataRenderer(MetadataListener listener, Looper outputLooper) {
    this(listener, outputLooper, MetadataDecoderFactory.DEFAULT);
  }

  /**
   * Creates a new instance.
   *
   * @param listener The metadata listener.
   * @param outputLooper The looper associated with the thread on which metadata should be output.
   *     If you don't need metadata to be output on a specific thread, pass {@code null}.
   * @param decoderFactory A factory from which to obtain metadata decoder instances.
   */
  public MetadataRenderer(
      MetadataListener listener,
      Looper outputLooper,
      MetadataDecoderFactory decoderFactory) {
    this(listener, outputLooper, decoderFactory, false);
  }

  /**
   * Creates a new instance.
   *
   * @param listener The metadata listener.
   * @param outputLooper The looper associated with the thread on which metadata should be output.
   *     If you don't need metadata to be output on a specific thread, pass {@code null}.
   * @param decoderFactory A factory from which to obtain metadata decoder instances.
   * @param outputMetadataEarly Whether metadata is output as soon as possible instead of based on
   *     sample presentation timestamp.
   */
  public MetadataRenderer(
      MetadataListener listener,
      Looper outputLooper,
      MetadataDecoderFactory decoderFactory,
      boolean outputMetadataEarly) {
    super(5);
    this.listener = r0.a_2.e(listener);
    this.handler = outputLooper == null ? null : d0_2.y(outputLooper, /* callback= */ this);
    this.decoderFactory = r0.a_2.e(decoderFactory);
    outputImmediately = outputMetadataEarly;
    inputBuffer = new T0.b_2();
    // A start value meaning "no offset yet". toRendererTime asserts against it, so f0 must set the
    // offset before any sample can be output.
    streamOffsetUs = -9223372036854775807L;
  }

  @Override
  public String e() {
    return "MetadataRenderer";
  }

  @Override
  public int c(w_2 format) {
    if (decoderFactory.supportsFormat(format)) {
      return W_2.a(format.P == 0 ? 4 : 2);
    } else {
      return W_2.a(0);
    }
  }

  @Override
  public boolean f() {
    return true;
  }

  @Override
  public boolean d() {
    return outputEnded;
  }

  @Override
  public void m(long positionUs, long elapsedRealtimeUs) {
    // Loops while each pass dispatched something, so several samples already due are all delivered
    // in one call.
    boolean outputMetadata = true;
    while (outputMetadata) {
      feedMetadata();
      outputMetadata = outputMetadata(positionUs);
    }
  }

  @Override
  public boolean handleMessage(Message msg) {
    // Message 1 is the only one dispatchMetadata posts; anything else is unexpected and throws.
    if (msg.what == 1) {
      invokeListener((G_2) msg.obj);
      return true;
    }
    throw new IllegalStateException();
  }

  // Private methods.
  private void feedMetadata() {
    // Only one decoded result is held at a time, so no further input is read until it has been
    // dispatched.
    if (inputEnded || pendingMetadata != null) {
      return;
    }
    // Cleared before reading because collectEntries reuses this same buffer for nested payloads.
    inputBuffer.r();
    P_2 formatHolder = O();
    int result = h0(formatHolder, inputBuffer, /* read Flags= */ 0);
    // On -4 the buffer holds a sample or the end of stream. On -5 the holder carries a format
    // whose t becomes the subsample offset.
    if (result == -4) {
      if (inputBuffer.u()) {
        inputEnded = true;
        return;
      }
      // Samples timed before Q() are read but skipped without decoding.
      if (inputBuffer.t >= Q()) {
        inputBuffer.x = subsampleOffsetUs;
        inputBuffer.D();
        G_2 metadata = d0_2.i(decoder).a(inputBuffer);
        if (metadata != null) {
          // Sized from the top-level entry count; nested decoding may add more entries.
          List<G_2.a_2> entries = new ArrayList<>(metadata.e());
          collectEntries(metadata, entries);
          // If no entries remain, nothing is held, so this sample produces no output.
          if (!entries.isEmpty()) {
            pendingMetadata = new G_2(toRendererTime(inputBuffer.t), entries);
          }
        }
      }
    } else if (result == -5) {
      subsampleOffsetUs = r0.a_2.e(formatHolder.b).t;
    }
  }

  /**
   * Flattens nested metadata. An entry whose own format the factory supports is decoded again and
   * its entries are added recursively; other entries are kept as they are. This overwrites
   * inputBuffer.
   */
  private void collectEntries(G_2 metadata, List<G_2.a_2> entries) {
    for (int i = 0; i < metadata.e(); i++) {
      w_2 format = metadata.d(i).a();
      if (format != null && decoderFactory.supportsFormat(format)) {
        T0.a_2 decoder = decoderFactory.createDecoder(format);
        byte[] wrappedMetadataBytes = r0.a_2.e(metadata.d(i).c());
        inputBuffer.r();
        inputBuffer.C(wrappedMetadataBytes.length);
        d0_2.i(inputBuffer.r).put(wrappedMetadataBytes);
        inputBuffer.D();
        G_2 inputMetadata = decoder.a(inputBuffer);
        if (inputMetadata != null) {
          collectEntries(inputMetadata, entries);
        }
      } else {
        entries.add(metadata.d(i));
      }
    }
  }

  /**
   * Both times must be set. Example: a decoder time of 10500000 with an offset of 500000 gives
   * 10000000.
   */
  private long toRendererTime(long decoderTimeUs) {
    r0.a_2.g(decoderTimeUs != -9223372036854775807L);
    r0.a_2.g(streamOffsetUs != -9223372036854775807L);
    return decoderTimeUs - streamOffsetUs;
  }

  private boolean outputMetadata(long positionUs) {
    boolean didOutput = false;
    // With outputImmediately, the held result goes out on the next render call whatever the
    // position.
    if (pendingMetadata != null && (outputImmediately || pendingMetadata.b <= toRendererTime(positionUs))) {
      dispatchMetadata(pendingMetadata);
      pendingMetadata = null;
      didOutput = true;
    }
    // Output ends only once input has ended and the last held result has been dispatched.
    if (inputEnded && pendingMetadata == null) {
      outputEnded = true;
    }
    return didOutput;
  }

  private void dispatchMetadata(G_2 metadata) {
    // Without a handler the listener runs synchronously on the rendering thread.
    if (handler != null) {
      handler.obtainMessage(/* what= */ 1, metadata).sendToTarget();
    } else {
      invokeListener(metadata);
    }
  }

  private void invokeListener(G_2 metadata) {
    listener.onMetadata(metadata);
  }

  @Override
  protected void W() {
    pendingMetadata = null;
    decoder = null;
    // Back to the unset value, so toRendererTime fails until f0 runs again.
    streamOffsetUs = -9223372036854775807L;
  }

  @Override
  protected void Z(long positionUs, boolean joining) {
    // A position reset drops the held result and restarts both end-of-stream flags.
    pendingMetadata = null;
    inputEnded = false;
    outputEnded = false;
  }

  @Override
  protected void f0(w_2[] formats, long startPositionUs, long offsetUs, D0.G_2.b_2 mediaPeriodId) {
    // The decoder comes from the first format only.
    decoder = decoderFactory.createDecoder(formats[0]);
    if (pendingMetadata != null) {
      // Rebases the held time from the old offset to the new one, so it must run before
      // streamOffsetUs is overwritten. Example: held 5000, old offset 1000, new offset 3000 gives
      // 5000 + 1000 - 3000 = 3000.
      pendingMetadata = pendingMetadata.c((pendingMetadata.b + streamOffsetUs) - offsetUs);
    }
    streamOffsetUs = offsetUs;
  }
}
