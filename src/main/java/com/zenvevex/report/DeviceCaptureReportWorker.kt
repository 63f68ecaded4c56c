/*
 * Uploads a device capture's files and then registers the capture with a remote API, as a
 * background job that can resume after an interruption. createReportJob packs the capture's
 * metadata and one payload map per file into a ReportJob. When the worker runs, doWork rebuilds
 * each file's AssetState from those maps and moves every asset through reservation, upload and
 * verification. The surviving states are written back to the job under "k.asl" after the loop,
 * even when it stops on an exception, so a rerun continues from the saved states. Verified asset
 * ids, in the original file order, are then sent with the collected device state to create the
 * capture, and success posts a notification with open, copy and share actions.
 */
package com.zenvevex.report

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.PendingIntentCompat
import androidx.core.app.ShareCompat
import androidx.core.graphics.drawable.toBitmap
import app.core.IntentExtensionsKt
import app.core.awaitForReporter
import app.core.DeviceStateCollector
import app.deploy.SdkInstance
import app.notification.NotificationFactory
import app.terms.DeviceCaptureApi
import app.terms.ServiceRegistry
import com.zenvevex.R
import com.zenvevex.api.entity.v2.CapturedDeviceState
import com.zenvevex.api.entity.v2.CreateDeviceCaptureAssetRequest
import com.zenvevex.api.entity.v2.CreateDeviceCaptureRequest
import com.zenvevex.api.entity.v2.DeviceCapture
import com.zenvevex.api.entity.v2.ExtendUploadOfDeviceCaptureAssetRequest
import com.zenvevex.api.entity.v2.UploadableDeviceCaptureAsset
import com.zenvevex.service.ClipboardActionService
import com.zenvevex.service.ZenveVexClientService
import com.zenvevex.service.report.ReportJob
import com.zenvevex.service.report.ReportWorker
import hash.DigestAlgorithm
import hash.Digests
import http.auth.RequestContext
import logging.AppLogHub
import errors.WorkerException as OfflineException
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File
import java.io.FileNotFoundException
import java.util.Date
import java.util.UUID
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class DeviceCaptureReportWorker(context: Context, job: ReportJob) : ReportWorker(context, job) {
  companion object {
    /**
     * A single formatter in the default locale's date-time style is shared by every instance and
     * formats capturedAt in the notification text.
     */
    private val dateFormat = java.text.DateFormat.getDateTimeInstance()

    /**
     * The keys written here must match the ones the worker's property initializers and
     * loadPendingAssets read back.
     */
    fun createReportJob(
      captureId: UUID,
      capturedAt: Date,
      deviceAuthenticationKey: String?,
      targetPackageName: String?,
      ownerName: String?,
      resolution: Long,
      captureName: String?,
      filePaths: List<String>
    ): ReportJob {
      return ReportJob(DeviceCaptureReportWorker::class.java).apply {
        putArgument("k.ci", captureId.toString())
        // Stored as epoch milliseconds and turned back into a Date with getLong.
        putArgument("k.ca", capturedAt.time)
        putArgument("k.dak", deviceAuthenticationKey)
        putArgument("k.pn", targetPackageName)
        putArgument("k.aon", ownerName)
        putArgument("k.r", resolution)
        putArgument("k.n", captureName)

        // create an argument for assets
        val states = filePaths.withIndex().map { i -> buildPayload(i.index, i.value, null, false, false) }

        // Every file starts with its path set, no asset id and both flags false, which
        // loadPendingAssets decodes as Initial. A file's position in filePaths becomes its idx,
        // which is used later to restore the order.
        putArgument("k.asl", states)
      }
    }

    /**
     * This is the one encoding used by createReportJob and by every AssetState.toPayload. The
     * index is stored as a String and the flags as Booleans, matching the casts in
     * loadPendingAssets.
     */
    private fun buildPayload(
      index: Int,
      path: String?,
      assetId: String?,
      uploaded: Boolean,
      verified: Boolean
    ): Map<String, Any?> {
      return mapOf(
        "k.idx.s" to index.toString(),
        "k.fp.s" to path,
        "k.ai.s" to assetId,
        "k.hu.s" to uploaded,
        "k.hv.s" to verified
      )
    }
  }

  /**
   * The required values are force-unwrapped, so a job without the id, time, package name or "k.r"
   * fails while the worker is being constructed.
   */
  private val captureId: UUID = UUID.fromString(getRequired("k.ci")!!)
  private val capturedAt: Date = Date(getLong("k.ca")!!)
  private val accessKey = getOptional<String>("k.dak")
  private val packageName = getRequired<String>("k.pn")!!
  private val appOwnerName = getOptional<String>("k.aon")
  private val totalSize = getLong("k.r")!!
  private val captureName = getOptional<String>("k.n")

  /**
   * Passed as the request context to every API call in this worker. verifyAsset and createCapture
   * use it directly, and doWork hands it to register and extend.
   */
  private val legacyTag = RequestContext("<legacy>")
  private val service = ServiceRegistry.get(DeviceCaptureApi::class.java)
  private val accountId = SdkInstance.create(context).instanceId

  /**
   * The normal path is Initial to Reserved to Uploaded to Verified, and ReservationExpired leads
   * back to Reserved. A failed response at any step produces InvalidAsset, which is dropped.
   */
  private sealed class AssetState {
    abstract val idx: Int

    abstract fun toPayload(): Map<String, Any?>

    data class Initial(override val idx: Int, val file: File) : AssetState() {
      override fun toPayload(): Map<String, Any?> {
        return DeviceCaptureReportWorker.buildPayload(
          idx,
          file.path,
          null,
          false,
          false
        )
      }
    }

    data class ReservationExpired(override val idx: Int, val file: File, val assetId: String) :
      AssetState() {
      override fun toPayload(): Map<String, Any?> {
        return DeviceCaptureReportWorker.buildPayload(
          idx,
          file.path,
          assetId,
          false,
          false
        )
      }
    }

    /**
     * Holds the MD5, length and MIME type computed at reservation, so the upload sends the same
     * values the server was given. Its payload has a path and an asset id with both flags false,
     * so after a restart it loads as ReservationExpired and gets extended before upload.
     */
    data class Reserved(
      override val idx: Int,
      val file: File,
      val asset: UploadableDeviceCaptureAsset,
      val base64ContentMd5: String,
      val contentLength: Long,
      val mimeType: String
    ) : AssetState() {
      val assetId: String
        get() = asset.id

      override fun toPayload(): Map<String, Any?> {
        return DeviceCaptureReportWorker.buildPayload(
          idx,
          file.path,
          assetId,
          false,
          false
        )
      }
    }

    /**
     * Carries no file, because the local file has already been deleted by this point, so its
     * payload has a null path and loads back through the no-path branch.
     */
    data class Uploaded(override val idx: Int, val assetId: String) : AssetState() {
      override fun toPayload(): Map<String, Any?> {
        return DeviceCaptureReportWorker.buildPayload(idx, null, assetId, true, false)
      }
    }

    data class Verified(override val idx: Int, val assetId: String) : AssetState() {
      override fun toPayload(): Map<String, Any?> {
        return DeviceCaptureReportWorker.buildPayload(idx, null, assetId, true, true)
      }
    }

    /**
     * Its payload is never built: the write-back filters out this object before calling toPayload,
     * and idx -1 is never used for ordering because only Verified states are returned.
     */
    object InvalidAsset : AssetState() {
      override val idx: Int = -1

      override fun toPayload(): Map<String, Any?> {
        throw IllegalStateException("No implementation is allowed")
      }
    }
  }

  /**
   * The digest, length and type are computed before the request. A missing file or an unsupported
   * extension throws here rather than producing InvalidAsset, and that ends the whole upload loop.
   */
  private suspend fun registerAsset(
    service: DeviceCaptureApi,
    accountId: String,
    state: AssetState.Initial,
    requestContext: RequestContext
  ): AssetState {
    val file = state.file

    val base64ContentMd5 = computeBase64Md5(file)
    val length = fileLength(file)
    val mimeType = mimeTypeOf(file)

    AppLogHub.root.info("creating a device capture asset")

    val request = CreateDeviceCaptureAssetRequest(
      distributionAccessKey = accessKey,
      packageName = packageName,
      appOwnerName = appOwnerName,
      revision = totalSize,
      base64ContentMd5 = base64ContentMd5,
      contentType = mimeType,
      contentLength = length
    )
    val response = service.createAsset(accountId, request, requestContext).awaitForReporter()

    return if (response != null) {
      AppLogHub.root.info("great to create a device capture asset")

      AssetState.Reserved(state.idx, file, response.asset, base64ContentMd5, length, mimeType)
    } else {
      AppLogHub.root.info("could not create an asset")

      AssetState.InvalidAsset
    }
  }

  /**
   * Recomputes the same file properties for an existing asset id and returns a fresh Reserved
   * built from the returned asset, including its upload URL.
   */
  private suspend fun reactivateAsset(
    service: DeviceCaptureApi,
    accountId: String,
    state: AssetState.ReservationExpired,
    requestContext: RequestContext
  ): AssetState {
    val file = state.file

    val base64ContentMd5 = computeBase64Md5(file)
    val length = fileLength(file)
    val mimeType = mimeTypeOf(file)

    AppLogHub.root.info("extending an upload deadline")

    val request = ExtendUploadOfDeviceCaptureAssetRequest(
      base64ContentMd5 = base64ContentMd5,
      contentType = mimeType,
      contentLength = length
    )
    val response = service.extendUpload(
        accountId,
        state.assetId,
        request,
        requestContext
      ).awaitForReporter()

    return if (response != null) {
      AppLogHub.root.info("got back to the reserved")

      AssetState.Reserved(state.idx, file, response.asset, base64ContentMd5, length, mimeType)
    } else {
      AppLogHub.root.info("could not extend an asset")

      AssetState.InvalidAsset
    }
  }

  /**
   * The match is case-sensitive, so "photo.PNG" throws even though "photo.png" maps to image/png.
   */
  private fun mimeTypeOf(file: File): String {
    return when (val extension = file.extension) {
      "png" -> "image/png"
      "jpg" -> "image/jpeg"
      "mp4" -> "video/mp4"
      else -> throw IllegalStateException("$extension is not supported")
    }
  }

  private fun fileLength(file: File): Long {
    return file.length()
  }

  /**
   * A null digest is taken to mean the file no longer exists.
   */
  private fun computeBase64Md5(file: File): String {
    val digest = Digests.ofFile(file, DigestAlgorithm.Md5)

    return digest?.base64 ?: throw FileNotFoundException("${file.path} has gone")
  }

  /**
   * Sends the file to the reservation's uploadUrl with the type, length and MD5 recorded when it
   * was reserved.
   */
  private suspend fun uploadAssetToS3(state: AssetState.Reserved): AssetState {
    AppLogHub.root.info("start uploading a file to s3")

    val file = state.file
    val contentLength = state.contentLength
    val mimeType = state.mimeType
    val base64ContentMd5 = state.base64ContentMd5

    val mediaType = mimeType.toMediaTypeOrNull()!!
    val body = file.asRequestBody(mediaType)
    val call = service.uploadFile(mimeType, contentLength, base64ContentMd5, state.asset.uploadUrl, body)
    val result = call.awaitForReporter()

    when {
      // The file is removed before the result is checked. Neither Uploaded nor InvalidAsset keeps
      // a path, so no later step needs the file.
      file.deleteRecursively() -> AppLogHub.root.info("${file.path} has been removed")
      else -> AppLogHub.root.error("${file.path} cannot be removed")
    }

    return if (result != null) {
      AppLogHub.root.info("uploaded a file successfully")

      AssetState.Uploaded(state.idx, state.assetId)
    } else {
      AppLogHub.root.info("could not upload a file")

      AssetState.InvalidAsset
    }
  }

  /**
   * Confirms an uploaded asset with the API; only a non-null response moves it to Verified.
   */
  private suspend fun verifyAsset(state: AssetState.Uploaded): AssetState {
    AppLogHub.root.info("verify the asset completion")

    val call = service.verifyAsset(accountId, state.assetId, requestContext = legacyTag)
    val response = call.awaitForReporter()

    return if (response != null) {
      AppLogHub.root.info("verified")

      AssetState.Verified(state.idx, state.assetId)
    } else {
      AppLogHub.root.info("could not verify")

      AssetState.InvalidAsset
    }
  }

  /**
   * assetIds holds only the verified ids, so assets that became invalid or were dropped are left
   * out of the capture. This uses the accountId field, not a parameter.
   */
  private suspend fun createCapture(
    service: DeviceCaptureApi,
    files: List<String>,
    deviceEnvironment: CapturedDeviceState
  ): DeviceCapture? {
    val request = CreateDeviceCaptureRequest(
      eventToken = captureId,
      eventAt = capturedAt,
      distributionAccessKey = accessKey,
      packageName = packageName,
      appOwnerName = appOwnerName,
      revision = totalSize,
      note = captureName,
      deviceState = deviceEnvironment.toMap(),
      assetIds = files
    )

    AppLogHub.root.info("creating a capture")

    val call = service.createCapture(accountId, request, legacyTag)
    val response = call.awaitForReporter()

    return response?.deviceCapture
  }

  private suspend fun showCompletionNotification(url: String) {
    val now = Date()

    // decide priority
    val priority = if (now.after(Date(capturedAt.time + 5.toDuration(DurationUnit.MINUTES).inWholeMilliseconds))) {
      NotificationCompat.PRIORITY_DEFAULT
    } else {
      NotificationCompat.PRIORITY_HIGH
    }

    // A VIEW intent for the capture URL, passed through withBrowserComponent before it is wrapped
    // as the notification's tap action.
    val pendingIntent = Intent(Intent.ACTION_VIEW)
      .apply { data = Uri.parse(url) }
      .also { IntentExtensionsKt.withBrowserComponent(it, context) }

    // create chooser intent
    val chooserIntent = ShareCompat.IntentBuilder(context)
      .setText(url)
      .setType("text/plain")
      .setChooserTitle(R.string.zenvevex_cmn_send_to)
      .createChooserIntent()
      .addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)

    // Both this content intent and the share action use url.hashCode() as their request code, with
    // FLAG_UPDATE_CURRENT.
    val nm = NotificationManagerCompat.from(context)
    val n = NotificationFactory.createBuilder(context)
      .setContentText(context.getString(R.string.zenvevex_capture_upload_success, packageName, dateFormat.format(capturedAt)))
      .setContentIntent(
        PendingIntentCompat.getActivity(
          context,
          url.hashCode(),
          pendingIntent,
          PendingIntent.FLAG_UPDATE_CURRENT,
          false
        )
      )
      .setAutoCancel(true)
      .setLocalOnly(false)
      .setSmallIcon(R.drawable.zenvevex_cmn_stat_notify)
      .apply {
        // If the target package is not installed, only a warning is logged and the notification
        // goes out without a large icon.
        try {
          // set a launcher icon of the package to the notification
          val drawable = context.packageManager.getApplicationIcon(packageName)

          setLargeIcon(drawable.toBitmap())
        } catch (e: PackageManager.NameNotFoundException) {
          AppLogHub.root.warn(e, "this package isn't available now")
        }
      }
      .setStyle(
        NotificationCompat.BigTextStyle().bigText(
          when {
            // The body uses the variant that includes the capture name only when captureName is
            // non-null.
            captureName != null -> context.getString(
              R.string.zenvevex_capture_upload_success_body_with_name,
              packageName,
              dateFormat.format(capturedAt),
              totalSize,
              captureName
            )
            else -> context.getString(
              R.string.zenvevex_capture_upload_success_body,
              packageName,
              dateFormat.format(capturedAt),
              totalSize
            )
          }
        )
      )
      .setPriority(priority)
      .apply {
        // The copy action is added only when shouldOfferCopy allows it, while the share action is
        // always added.
        val hasPrimaryClipsForegroundPermission = ClipboardActionService.shouldOfferCopy(context)

        if (hasPrimaryClipsForegroundPermission) {
          addAction(
            NotificationCompat.Action.Builder(
              R.drawable.zenvevex_ic_content_copy,
              context.getString(R.string.zenvevex_capture_action_copy),
              ClipboardActionService.createCopyIntent(
                context = context,
                label = context.getString(R.string.zenvevex_capture_action_copy_clip_data_label, packageName),
                text = url
              )
            ).build()
          )
        }

        val shareActionIntent = PendingIntentCompat.getActivity(
          context,
          url.hashCode(),
          chooserIntent,
          PendingIntent.FLAG_UPDATE_CURRENT,
          false
        )

        addAction(
          NotificationCompat.Action.Builder(
            R.drawable.zenvevex_ic_share,
            context.getString(R.string.zenvevex_capture_action_share),
            shareActionIntent
          ).build()
        )
      }

    val tag = "capture-$packageName"
    // Int arithmetic wraps on overflow. Because now changes on every call, two captures of the
    // same package get separate notifications instead of replacing each other.
    val id = tag.hashCode() * 31 + now.hashCode()

    nm.notify(id, n.build())
  }

  /**
   * A payload with a path decodes to a state that still has a local file, and one without a path
   * decodes to Uploaded or Verified. A map of the wrong shape fails a cast, and a contradictory
   * combination fails require with IllegalArgumentException.
   */
  private fun loadPendingAssets(): List<AssetState> {
    val assets = getOptional<List<Map<String, Any?>>>("k.asl") ?: emptyList()

    return assets.mapNotNull { asset ->
      val index = (asset["k.idx.s"] as String).toInt()
      val ownPath = asset["k.fp.s"] as String?
      val assetId = asset["k.ai.s"] as String?
      val uploaded = asset["k.hu.s"] as Boolean
      val verified = asset["k.hv.s"] as Boolean

      when {
        ownPath != null -> {
          require(!uploaded && !verified) { "only client-side specific state is allowed" }

          val file = File(ownPath)

          when {
            // A file that has disappeared is dropped without an error, so its asset never reaches
            // the capture.
            !file.exists() -> {
              AppLogHub.root.info("$ownPath has gone")

              null
            }
            assetId != null -> AssetState.ReservationExpired(index, file, assetId)
            else -> AssetState.Initial(index, file)
          }
        }
        else -> {
          requireNotNull(assetId) { "assetId is required after erasing a file path information" }
          require(uploaded || verified) { "only uploaded or verified state is allowed" }

          when {
            verified -> AssetState.Verified(index, assetId)
            else -> AssetState.Uploaded(index, assetId)
          }
        }
      }
    }
  }

  /**
   * Upload all pending assets.
   *
   * The asset has a state and it traverses the state machine until it will be valid or invalid.
   *
   * @return a list of asset ids of assets which are verified.
   */
  private suspend fun uploadAllPendingAssets(
    service: DeviceCaptureApi,
    accountId: String,
    requestContext: RequestContext
  ): List<String> {
    // Each pass takes one state from the front, moves it one step and appends the result at the
    // back, so the assets advance in turns. Verified states are appended again unchanged. The loop
    // ends once all states are Verified, and right away on an empty queue, because all() is true
    // for an empty collection.
    val pending: ArrayDeque<AssetState> = ArrayDeque(loadPendingAssets())
    var invalidCount = 0

    AppLogHub.root.info("restored states #${pending.size}")

    val loop = try {
      while (!pending.all { it is AssetState.Verified }) {
        val state = pending.removeFirst()

        AppLogHub.root.info("process $state")

        try {
          when (state) {
            is AssetState.Initial -> {
              registerAsset(service, accountId, state, requestContext)
            }
            is AssetState.ReservationExpired -> {
              reactivateAsset(service, accountId, state, requestContext)
            }
            is AssetState.Reserved -> {
              uploadAssetToS3(state)
            }
            is AssetState.Uploaded -> {
              verifyAsset(state)
            }
            is AssetState.InvalidAsset,
            is AssetState.Verified -> {
              state
            }
          }.let { newState ->
            if (newState != AssetState.InvalidAsset) {
              pending.addLast(newState)
            } else {
              invalidCount++
            }
          }
        } catch (e: OfflineException) {
          AppLogHub.root.warn(e, "Got an offline so revert the dequeued state")

          // revert the state
          pending.addLast(state)

          throw e
        }
      }

      null
    } catch (e: Throwable) {
      // Catching the Throwable as a value lets the write-back below run before it is rethrown.
      e
    }

    AppLogHub.root.info("$invalidCount assets were invalid")

    // Persisting the remaining states means the next run resumes each asset at its last step;
    // invalid assets are left out.
    job.putArgument("k.asl", pending.mapNotNull { it.takeUnless { it is AssetState.InvalidAsset }?.toPayload() })

    if (loop != null) {
      throw loop
    }

    // Example: files a, b, c might finish in queue order c, a, b; sorting by idx gives the ids of
    // a, b, c in file order.
    return pending.sortedBy { it.idx }
      .filterIsInstance<AssetState.Verified>()
      .map { it.assetId }
  }

  /**
   * An exception from the upload phase propagates out, so createCapture is not reached on that
   * run. The method returns true only when a capture was created; the notification and the
   * broadcast happen only in that case.
   */
  override suspend fun doWork(): Boolean {
    AppLogHub.root.info("doWork started")

    val pendingAssets = uploadAllPendingAssets(service, accountId, legacyTag)
    val collector = DeviceStateCollector.getInstance(context)
    val deviceEnvironment = collector.collect()

    val result = createCapture(service, pendingAssets, deviceEnvironment)

    if (result == null) {
      AppLogHub.root.info("A new capture failed to create so this job will be removed")
    } else {
      AppLogHub.root.info("A new capture has been created: ${result.url}")

      showCompletionNotification(result.url)

      ZenveVexClientService.sendCaptureCreated(
        context,
        packageName,
        result.url,
        result.createdAt.time
      )
    }

    return result != null
  }
}
