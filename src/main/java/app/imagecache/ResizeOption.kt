/*
 * Base for resize settings; shouldFit switches on scale-down-only loading.
 */
package app.imagecache

abstract class ResizeOption {
  abstract fun shouldFit(): Boolean
}
