package app.imagecache

/**
 * buildRequest maps DimenSize and ExactImageSize; shouldFit true adds onlyScaleDown.
 */
sealed class ResizeOption {
  abstract fun shouldFit(): Boolean
}
