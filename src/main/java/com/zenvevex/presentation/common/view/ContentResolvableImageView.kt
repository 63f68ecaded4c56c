/*
 * An ImageView that shows a bitmap decoded from a content Uri at a size derived from its own
 * bounds. Setting contentUri, or a layout change to a non-empty size, calls reloadImage. That
 * method drops the previous observer and decode job, registers a ContentObserver for the Uri, and
 * decodes off the main thread inside the view tree's lifecycle scope. The observer is unregistered
 * again on detach.
 */
package com.zenvevex.presentation.common.view

import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.android.AndroidCompatKt
import app.extensions.SampleSizeMethod
import app.range.SizeRange
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ContentResolvableImageView(
    context: Context,
    attrs: AttributeSet?
) : AppCompatImageView(context, attrs) {

    /**
     * The Handler runs onChange on the main looper, so invalidating the view from here is done on
     * the UI thread.
     */
    private inner class UriChangeObserver(handler: Handler) : ContentObserver(handler) {
        override fun onChange(selfChange: Boolean) {
            postInvalidateOnAnimation()
        }
    }

    var contentUri: Uri? = null
        set(value) {
            field = value
            reloadImage()
        }

    private val contentObserver: ContentObserver = UriChangeObserver(Handler(Looper.getMainLooper()))

    private var loadJob: Job? = null

    /**
     * Unregisters and cancels first, so a cleared Uri or an early return leaves no stale observer
     * or pending decode behind.
     */
    private fun reloadImage() {
        context.contentResolver.unregisterContentObserver(contentObserver)
        loadJob?.cancel()
        val uri = contentUri ?: return
        // Before the view is attached there is no owner, so nothing loads until a later setter
        // call or layout.
        val lifecycleOwner = this.findViewTreeLifecycleOwner() ?: return

        context.contentResolver.registerContentObserver(uri, false, contentObserver)

        val effectiveSize = if (scaleType == ImageView.ScaleType.CENTER_INSIDE) {
            SizeRange.centerInsideSize(width,height)
        } else {
            SizeRange.defaultSize(width, height)
        }

        // Before the first layout the width and height are 0, so this returns, and onLayout calls
        // reloadImage again once a real size exists.
        if (effectiveSize <= 0) return

        // The job is bound to the owner's lifecycle, so the decode is cancelled when that
        // lifecycle is destroyed.
        loadJob = lifecycleOwner.lifecycleScope.launch(Dispatchers.Main.immediate) {
            val bitmap = withContext(Dispatchers.Default) {
                AndroidCompatKt.decodeSampledBitmap(context.contentResolver, uri, effectiveSize, effectiveSize, SampleSizeMethod.PowerOfTwo)
            }
            setImageBitmap(bitmap)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        context.contentResolver.unregisterContentObserver(contentObserver)
    }

    override fun onLayout(
        changed: Boolean,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int
    ) {
        super.onLayout(changed, left, top, right, bottom)
        if (changed) {
            // Reloads only when the bounds changed and have a positive width and height.
            if (right > left && bottom > top) {
                reloadImage()
            }
        }
    }
}
