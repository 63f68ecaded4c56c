/*
 * Connects Picasso to the provider's OkHttpClient, keeps a separate image disk cache and offers
 * static helpers that build and run image requests. The listener from createClientListener copies
 * handler.client with the image cache attached and stores a new Picasso in the companion; on
 * recreation it then shuts the old one down. Every static helper uses that companion picasso, so
 * one listener callback must run before any of them. The constructor stores resources for wrapping
 * bitmaps, and clearExpiredCache deletes files older than one day on a pool.
 */
package app.imagecache

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import app.extensions.ContextExtensionsKt
import com.squareup.picasso.Downloader
import com.squareup.picasso.OkHttp3Downloader
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator
import java.io.File
import java.io.IOException
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import logging.AppLogHub
import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class ImageLoader(context: Context) {
  /**
   * The application context is kept because the Picasso built from it lives in the companion
   * object.
   */
  private val context = context.applicationContext
  private val executor = Executors.newFixedThreadPool(3)
  /**
   * The default lazy mode is synchronized, so createCache runs once and a null result is kept as
   * well.
   */
  private val cache = lazy { createCache() }

  init {
    ImageLoader.resources = this.context.resources
  }

  private fun createCache(): Cache? {
    val cacheDir = ContextExtensionsKt.findCacheFile(context, "image") ?: return null
    return Cache(cacheDir, 32L * 1024L * 1024L)
  }

  private val imageCache: Cache?
    get() = cache.value

  /**
   * Missing files never count as expired; with maxAge at 86,400,000 ms, a file modified 25 hours
   * ago is deleted.
   */
  private fun isExpired(file: File): Boolean =
      file.exists() && file.lastModified() < System.currentTimeMillis() - CacheDownloader.maxAge

  fun clearExpiredCache() {
    executor.submit { deleteExpiredFiles() }
  }

  private fun deleteExpiredFiles() {
    val diskCache = imageCache ?: return
    // listFiles returns null when the directory is absent or unreadable, and then nothing is
    // deleted.
    diskCache.directory.listFiles { file -> isExpired(file) }?.forEach { file ->
      if (file.delete()) {
        AppLogHub.logger.info("${file.name} was deleted due to cache expired")
      } else {
        AppLogHub.logger.info("tried to delete ${file.name} but failed")
      }
    }
  }

  fun createClientListener() = object : HttpClientProvider.ClientListener {
    override fun onClientRecreated(handler: HttpClientProvider) {
      // The Picasso built for the previous client is shut down once its replacement is set.
      val previous = picasso
      onClientInitialized(handler)
      previous.shutdown()
    }

    override fun onClientInitialized(handler: HttpClientProvider) {
      // Only the copy gets the image cache, so the provider's client keeps its own cache; if
      // imageCache is null, the copy keeps the provider's cache.
      val httpClient = handler.client.newBuilder().let {
        imageCache?.run { it.cache(this) }
        it.build()
      }
      val builder = Picasso.Builder(context)
      builder.downloader(CacheDownloader(httpClient))
      builder.indicatorsEnabled(false)
      picasso = builder.build()
    }
  }

  class CacheDownloader(httpClient: OkHttpClient) : Downloader {
    private val delegate = OkHttp3Downloader(httpClient)

    // Every image request is sent with a one-day max-age.
    override fun load(request: Request): Response {
      val cacheControl = CacheControl.Builder().maxAge(1, TimeUnit.DAYS).build()
      // The request is rebuilt because a Request is immutable; its other fields are kept.
      return delegate.load(request.newBuilder().cacheControl(cacheControl).build())
    }

    override fun shutdown() {
      delegate.shutdown()
    }

    companion object CacheConfig {
      val maxAge: Long = TimeUnit.DAYS.toMillis(1)
    }
  }

  companion object {
    /**
     * Volatile so that a Picasso swapped in on one thread is seen by others, and reading it before
     * a listener runs throws UninitializedPropertyAccessException.
     */
    @Volatile @SuppressLint("StaticFieldLeak") private lateinit var picasso: Picasso
    private lateinit var resources: Resources

    private fun buildRequest(
        source: ImageSource,
        placeholder: ImageSource? = null,
        error: ImageSource? = null,
        resize: ResizeOption? = null
    ): RequestCreator {
      // Resource ids and URIs load; any other source, DrawableSource included, throws before any
      // options are applied.
      return (when (source) {
        is DrawableResourceSize -> {
          AppLogHub.logger.info("vector drawable and/or themed drawable are not supported")
          picasso.load(source.resourceId)
        }
        is UriSource -> picasso.load(source.uri)
        else -> throw IllegalStateException("unsupported") // DrawableSource
      }).apply request@{
        // A URI placeholder or error image throws, while a missing one is only logged.
        when (placeholder) {
          is DrawableResourceSize -> this.placeholder(placeholder.resourceId)
          is UriSource -> throw IllegalStateException("unsupported")
          is DrawableSource -> this.placeholder(placeholder.drawable)
          null -> AppLogHub.logger.warn("no placeholder source")
        }
        when (error) {
          is DrawableResourceSize -> this.error(error.resourceId)
          is UriSource -> throw IllegalStateException("unsupported")
          is DrawableSource -> this.error(error.drawable)
          null -> AppLogHub.logger.warn("no error source")
        }
        resize?.apply {
          when (this) {
            is DimenSize -> resizeDimen(widthResId, heightResId)
            is ExactImageSize -> this@request.resize(widthPx, heightPx)
          }
          // onlyScaleDown stops Picasso from enlarging images that are already smaller than the
          // target size.
          if (shouldFit()) {
            onlyScaleDown()
          }
        }
      }
    }

    /**
     * When onBitmapLoaded is null, the bitmap is wrapped in a BitmapDrawable with the stored
     * resources and passed to onLoadDrawable.
     */
    fun <T : Any> into(
        source: ImageSource,
        placeholder: ImageSource? = null,
        error: ImageSource? = null,
        resize: ResizeOption? = null,
        target: T,
        onBitmapLoaded: ((target: T, bitmap: Bitmap) -> Unit)? = null,
        onLoadDrawable: (target: T, drawable: Drawable) -> Unit
    ) =
        buildRequest(source, placeholder, error, resize).into(
            CallbackTarget(
                target,
                onBitmapLoaded ?: { target, bitmap ->
                  onLoadDrawable(target, BitmapDrawable(resources, bitmap))
                },
                onLoadDrawable
            )
        )

    fun into(
        source: ImageSource,
        placeholder: ImageSource? = null,
        error: ImageSource? = null,
        resize: ResizeOption? = null,
        target: ImageView
    ) = buildRequest(source, placeholder, error, resize).into(target)

    fun cancelRequest(target: Any) {
      // For an ImageView, both cancel calls run.
      if (target is ImageView) {
        picasso.cancelRequest(target)
      }
      picasso.cancelRequest(NoOpTarget(target))
    }

    @JvmStatic
    fun downloadBitmap(url: String): Bitmap? = try {
      // get loads synchronously and blocks the caller; only IOException is caught and turned into
      // null.
      picasso.load(Uri.parse(url)).get()
    } catch (err: IOException) {
      AppLogHub.logger.error(err, "failed to download an image")
      null
    }
  }
}
