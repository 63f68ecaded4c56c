package app.imagecache

/**
 * Resource id, Uri or Drawable; not every kind is accepted in every position.
 */
sealed class ImageSource
