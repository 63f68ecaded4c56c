/*
 * Image inputs for requests: a URI or an in-memory Drawable.
 */
package app.imagecache

import android.graphics.drawable.Drawable
import android.net.Uri

abstract class ImageSource

data class UriSource(val uri: Uri) : ImageSource()

data class DrawableSource(val drawable: Drawable) : ImageSource()
