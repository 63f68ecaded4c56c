package metadata;

import o0.G_2;

/** A listener for metadata events. */
public interface MetadataListener {

  /**
   * Called when there is metadata associated with the current playback time.
   *
   * @param metadata The metadata.
   */
  void onMetadata(G_2 metadata);
}
