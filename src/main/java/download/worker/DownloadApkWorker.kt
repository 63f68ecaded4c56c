/*
 * Downloads an APK for either a distribution or a specific app revision, checks it against the
 * transfer policy of any installed copy, and offers it for installation. doWork rejects the
 * request when the distribution agreement is missing or storage is low. It then resolves the
 * package metadata, by joining the distribution or fetching the revision binary, and hands it to
 * download. download persists the record, checks the policy, fetches the file with resume and
 * retries, verifies the MD5 digest, and checks the policy again against the real APK. Notifier,
 * created per package inside download, turns each stage into LoginEventDispatcher broadcasts and
 * into progress, error or install notifications. Failures travel as private Throwables that doWork
 * catches and maps to user-facing messages.
 */
package download.worker

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.database.SQLException
import android.os.Build
import android.os.Bundle
import androidx.core.app.PendingIntentCompat
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import app.core.ApiResult
import app.core.DistributionPrefs
import app.core.NetworkUtilsKt.hasInternetConnection
import app.deploy.PackageInspector
import app.extensions.CallExtensionsKt
import hash.DigestAlgorithm
import hash.Digests
import identity.BinaryLink
import identity.DistributionPackageKey
import identity.InstallLink
import identity.packageKey
import logging.AppLogHub
import app.notification.NotificationContext
import app.notification.NotificationFactory
import app.broadcast.LoginEventDispatcher
import app.terms.AppListApi
import app.terms.ServiceRegistry
import app.timing.ProgressThrottle
import http.auth.RequestContext
import app.model.AppPackageStore
import app.storage.LowStorageMonitor
import app.worker.BundleWorker
import com.zenvevex.App
import com.zenvevex.R
import com.zenvevex.activity.DetailActivity
import com.zenvevex.api.entity.AppPackage
import com.zenvevex.api.entity.Distribution
import com.zenvevex.presentation.pm.InstallerActivity
import com.zenvevex.service.DownloadArtifactService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import retrofit2.awaitResponse
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import transfer.TransferResolver
import transfer.TransferResult
import transfer.TransferTarget

/**
 * Every collaborator has a default taken from a shared instance, so the worker can be built from
 * just a context and a bundle, while callers may pass their own.
 */
class DownloadApkWorker(
  context: Context,
  bundle: Bundle,
  private val requestContext: RequestContext = RequestContext("<legacy>"),
  private val appPackageStore: AppPackageStore = AppPackageStore.getInstance(context),
  private val appService: AppListApi = ServiceRegistry.get(AppListApi::class.java),
  private val lowStorageMonitor: LowStorageMonitor = LowStorageMonitor.getInstance(),
) : BundleWorker(context, bundle) {
  /**
   * e.DT and e.PN must be present: a missing key makes !! throw NullPointerException while the
   * worker is being constructed.
   */
  private val downloadType: String = bundle.getString("e.DT")!!
  private val packageName: String = bundle.getString("e.PN")!!
  private val distributionId: String? = bundle.getString("e.DI")
  /**
   * The key is only resolved when a distribution id exists. An explicit e.DPK entry wins even when
   * its value is null, because enqueueDistribution always writes that key; only bundles without it
   * fall back to the key stored in DistributionPrefs.
   */
  private val distributionPackageKey: String? = if (distributionId != null) {
    if (bundle.containsKey("e.DPK")) {
      bundle.getString("e.DPK")
    } else {
      DistributionPrefs.getKey(context, distributionId)
    }
  } else {
    null
  }
  private val appOwnerName: String? = bundle.getString("e.AON")
  /**
   * getInt defaults to -1, and takeIf maps a missing, zero or negative value to null. For example,
   * e.R=5 gives 5, and an absent e.R gives -1 and then null.
   */
  private val revision: Int? = bundle.getInt("e.R", -1).takeIf { it > 0 }

  /**
   * The client is derived lazily from the app component's shared client, with a 15 s connect and
   * 30 s read timeout. workerContext must be the App instance or the cast throws.
   */
  private val storage: OkHttpClient by lazy {
    val app = workerContext as App
    app.appComponent.httpClient.newBuilder()
      .connectTimeout(15, TimeUnit.SECONDS)
      .readTimeout(30, TimeUnit.SECONDS)
      .build()
  }
  /**
   * This stays null until download runs. The catch blocks in doWork call it with ?., so an
   * exception thrown before download assigns it produces no notification.
   */
  private var notifier: Notifier? = null

  companion object {
    /**
     * Only cancels the package's completion notification; the temporary Notifier is built with
     * this worker's notification context so it targets the same notification slot.
     */
    fun enqueueInstall(context: Context, appPackage: AppPackage) {
      Notifier(
        appPackage,
        context,
        BundleWorker.notificationContextFor(context, DownloadApkWorker::class),
      ).dismissCompletion()
    }

    @JvmStatic
    fun enqueueRevision(
      context: Context,
      packageName: String,
      appOwnerName: String,
      revisionId: Int,
    ) {
      // These keys must match the ones the property initializers read; e.R is stored as an Int,
      // which getInt expects.
      val params = bundleOf(
        "e.DT" to "dt-revision",
        "e.AON" to appOwnerName,
        "e.PN" to packageName,
        "e.R" to revisionId,
      )
      val intent = Intent(context, DownloadArtifactService::class.java)
      intent.action = "com.zenvevex.service.foreground.ACTION_START_SERVICE"
      intent.putExtra("e.WID", "DownloadApkWorker")
      intent.putExtra("e.WB", params)
      // The service receives the worker id and the parameter bundle as the e.WID and e.WB extras
      // and is started as a foreground service.
      ContextCompat.startForegroundService(context, intent)
    }

    @JvmStatic
    fun enqueueDistribution(
      context: Context,
      packageName: String,
      distributionId: String,
      distributionPackageKey: DistributionPackageKey?,
    ) {
      // e.DPK is written even when the key is null, so containsKey succeeds in the worker and the
      // DistributionPrefs fallback is skipped.
      val params = bundleOf(
        "e.DT" to "dt-distribution",
        "e.DI" to distributionId,
        "e.DPK" to distributionPackageKey?.value,
        "e.PN" to packageName,
      )
      val intent = Intent(context, DownloadArtifactService::class.java)
      intent.action = "com.zenvevex.service.foreground.ACTION_START_SERVICE"
      intent.putExtra("e.WID", "DownloadApkWorker")
      intent.putExtra("e.WB", params)
      ContextCompat.startForegroundService(context, intent)
    }
  }

  /**
   * Branch order matters: the agreement check applies only when a distribution id is set, and the
   * storage check runs before any network work. An unrecognised download type falls through the
   * when and does nothing.
   */
  override suspend fun doWork() {
    try {
      when {
        // check the agreement
        distributionId != null && !DistributionPrefs.isAgreementAccepted(workerContext) -> {
          AppLogHub.warn("this user has not been agreed to the distribution agreement")

          LoginEventDispatcher.notifyError(
            workerContext,
            packageName,
            appOwnerName,
            distributionId,
            revision ?: -1,
            workerContext.getString(R.string.err_argeement_is_not_accepted),
          )
          return
        }

        // check storage
        !lowStorageMonitor.isStorageOk -> {
          AppLogHub.warn("the device does not have sufficient storage")

          LoginEventDispatcher.notifyError(
            workerContext,
            packageName,
            appOwnerName,
            distributionId,
            revision ?: -1,
            workerContext.getString(R.string.err_low_storage),
          )
          return
        }

        downloadType == "dt-distribution" -> {
          // A distribution download without an id returns silently.
          downloadDistribution(packageName, distributionId ?: return)
        }

        downloadType == "dt-revision" -> {
          // revision is null when e.R was missing or not positive, so such a request is dropped
          // without a message.
          if (appOwnerName == null || revision == null) return
          downloadSpecificRevision(appOwnerName, packageName, revision)
        }
      }
    } catch (e: InvalidPackageException) {
      notifier?.notifyError(workerContext.getString(R.string.notice_file_is_broken))
    } catch (e: ConstraintException) {
      // The when covers every TransferResult type; the four plain results each map to their own
      // error string.
      val message = when (e.constraintType) {
        TransferResult.Failed -> workerContext.getString(R.string.err_policy_incompatible_apk)
        TransferResult.Completed -> workerContext.getString(R.string.err_application_is_not_permitted)
        TransferResult.Unchanged -> workerContext.getString(R.string.err_application_is_unchanged)
        TransferResult.Skipped -> workerContext.getString(R.string.err_newer_version_is_installed)
        is TransferResult.TransferAppOwner, is TransferResult.TransferDistribution -> throw IllegalStateException("dead code")
      }
      notifier?.notifyError(message)
    } catch (e: SQLException) {
      notifier?.notifyError(workerContext.getString(R.string.l_storage_device_full))
    } catch (e: DataTransferLimitException) {
      // This exception comes from an HTTP 429 response. Only notifyStart runs here, which clears
      // the progress notification and broadcasts a start event; no error message is shown.
      AppLogHub.warnException(e, "Data transfer limit exceeded")
      notifier?.notifyStart()
    } catch (e: IOException) {
      // IOExceptions are only logged here, because downloadFile and transferAttempt already notify
      // the user before throwing.
      AppLogHub.logException(e)
    }
  }

  /**
   * Shared path for both download types; callers must pass a package whose packageFile is
   * non-null, which checkNotNull enforces below.
   */
  private suspend fun download(
    appPackage: AppPackage,
    distribution: Distribution?,
  ) {
    appPackageStore.saveToDatabase(appPackage, distribution)
    // The Notifier is created here so that every later failure in this call reports against this
    // package.
    notifier = Notifier(appPackage, workerContext, notificationContext)

    val packageName = requireNotNull(appPackage.packageName)
    val author = appPackage.appOwner.name
    val distributionId = appPackage.distributionId
    val inspector = PackageInspector.getOrCreate(workerContext)

    // The policy comes from the installed copy's attribute set. When nothing is installed or it
    // has no attributes, both policy checks are skipped.
    val policyAttribute = inspector.loadPackageData(packageName)?.attributeSet

    if (policyAttribute != null) {
      // The first check runs on the server metadata before any bytes are fetched. The second
      // check, further down, repeats it on the downloaded APK.
      val constraint = TransferResolver(policyAttribute).resolve(inspector.toAppPackageRecord(appPackage))

      checkTransfer(constraint)
    }

    // Without a local path nothing can be written, so the user is told and the download ends
    // without an exception.
    val apkPath = appPackageStore.getApkPath(appPackage) ?: run {
      notifier?.notifyError(workerContext.getString(R.string.l_can_not_save_apk))
      return
    }

    val storedPackage = appPackageStore.findPackage(author, packageName, distributionId)
    // The record is written again only when the stored copy differs by equals from the fetched
    // one.
    if (appPackage != storedPackage) {
      appPackageStore.saveToDatabase(appPackage, distribution)
    }

    val packageFile = checkNotNull(appPackage.packageFile)

    // A cached APK skips the network entirely but is still parsed and policy-checked below.
    if (!appPackageStore.isCached(appPackage)) {
      downloadFile(
        apkPath,
        packageFile,
        appPackage.packageMd5,
        appPackage.packageSize,
      )
    }

    val packageInfo = inspector.readApkFile(apkPath, appPackage)

    if (packageInfo == null) {
      // An unreadable APK surfaces in doWork as the "file is broken" message.
      throw InvalidPackageException(packageName)
    }

    if (policyAttribute != null) {
      val constraint = TransferResolver(policyAttribute).resolve(packageInfo)

      checkTransfer(constraint)
    }

    notifier?.notifyDownloaded(apkPath, packageFile)
  }

  /**
   * Only TransferTarget results and the absence of a result let the download proceed; every other
   * result aborts it through ConstraintException.
   */
  private fun checkTransfer(constraint: TransferResult?) {
    when (constraint) {
      is TransferTarget -> {
        AppLogHub.info("this required approval")
      }
      null -> {
        AppLogHub.info("no constraint was found")
      }
      else -> {
        throw ConstraintException(constraint)
      }
    }
  }

  /**
   * A null distribution or a missing packageFile is reported once with a generic error. The
   * package name comes from the bundle because no Notifier exists yet.
   */
  private suspend fun downloadDistribution(
    packageName: String,
    distributionId: String,
  ) {
    val distribution = joinDistribution(distributionId)
    val application = distribution?.application

    if (distribution == null || application?.packageFile == null) {
      LoginEventDispatcher.notifyError(
        workerContext,
        packageName,
        null,
        distributionId,
        -1,
        workerContext.getString(R.string.err_unknown),
      )
      return
    }

    // The package's distributionId is replaced with the distribution's accessKey before it is
    // stored and used by Notifier.
    application.distributionId = distribution.accessKey

    download(application, distribution)
  }

  /**
   * Retries transferAttempt up to 10 times. A retry only happens when a network connection is
   * still available; otherwise the waiting-for-online error is shown and the loop stops at once.
   * On the 10th failure the exception message is shown and rethrown. Exceptions that are not
   * IOExceptions, such as DataTransferLimitException, leave the loop on their first occurrence.
   */
  @SuppressLint("WorldReadableFiles")
  private suspend fun downloadFile(
    localUri: String,
    remoteUri: String,
    remoteMd5: String?,
    remoteSize: Long,
  ) {
    // Broadcasts that the download started and shows the progress notification at 0 %.
    notifier?.notifyCompleted()

    var currentAttempt = 0

    while (true) {
      currentAttempt++

      AppLogHub.debug("Current attempt count is $currentAttempt")

      try {
        transferAttempt(localUri, remoteUri, remoteSize)
        break
      } catch (e: IOException) {
        if (currentAttempt >= 10) {
          val message = e.message
            ?: "Cannot download the application file."

          notifier?.notifyError(message)

          throw e
        }

        if (!hasInternetConnection(workerContext)) {
          notifier?.notifyError(workerContext.getString(R.string.l_waiting_for_online))

          throw IOException("a network is unavailable")
        }

        AppLogHub.debug("go to retry")
      }
    }

    // The whole file is hashed only after a transfer succeeds. The comparison ignores case, and a
    // null expected digest passes only when the local digest is also null.
    val localMd5 = Digests.ofFile(File(localUri), DigestAlgorithm.Md5)

    if (!remoteMd5.equals(localMd5?.hex(), true)) {
      File(localUri).delete()

      AppLogHub.warn("a broken file is removed")

      notifier?.notifyError(workerContext.getString(R.string.file_error_broken_file_removed))

      throw IOException("MD5 digests are not matched")
    }

    // 100 % is only reported after the digest matches, because saveTo never sends a final update
    // itself.
    notifier?.notifyProgress(100)
  }

  /**
   * Resumes from whatever is already on disk. For example, with 4000 bytes local and a
   * Content-Length of 6000 for the range, a remoteSize of 10000 matches and the bytes are
   * appended. If the server ignores Range and sends all 10000 bytes, the sum is 14000 and the
   * mismatch branch deletes the file, so the next attempt starts from zero.
   */
  private suspend fun transferAttempt(
    localUri: String,
    remoteUri: String,
    remoteSize: Long,
  ) {
    val localFileSize = File(localUri).length()

    val (response, canResume) = get(storage, remoteUri, localFileSize)

    // The response is closed before throwing so the connection is released; doWork handles the
    // limit.
    if (response.code == 429) {
      response.close()
      throw DataTransferLimitException()
    }

    val body = response.body!!
    val estimatedFileSize = body.contentLength()

    if (localFileSize + estimatedFileSize == remoteSize) {
      // If the output cannot be opened, the response is closed before rethrowing so the connection
      // does not leak.
      val out = try {
        openOutput(localUri, canResume)
      } catch (e: Exception) {
        response.close()
        throw e
      }

      // An unknown (-1) or zero Content-Length disables progress reporting, which also keeps the
      // division below from using a zero total.
      val progressCallback: (suspend (Long) -> Unit)? = if (estimatedFileSize > 0) {
        { downloadedSize: Long ->
          val overallSize = (localFileSize + estimatedFileSize)
          val progressValue = localFileSize + downloadedSize
          // Progress counts the resumed bytes too. With 4000 bytes local, 6000 expected and 3000
          // downloaded, the result is 7000 * 100 / 10000 = 70.
          val progress = (progressValue * 100 / overallSize).toInt()
          AppLogHub.debug("$progress % has been downloaded. ($progressValue / $overallSize)")
          notifier?.notifyProgress(progress)
        }
      } else {
        null
      }

      saveTo(body, out, progressCallback)
    } else {
      // A partial local file is deleted so the retry begins from offset 0. When nothing was local,
      // the served size itself disagrees with the metadata, and this is logged as an error.
      if (localFileSize > 0L) {
        File(localUri).delete()

        AppLogHub.warn("a broken file is removed")
      } else {
        AppLogHub.error(Throwable("broke files being distributed"))
      }

      response.close()
      notifier?.notifyError(workerContext.getString(R.string.file_error_broken_file_removed))
      // An IOException here lets downloadFile retry, up to its attempt limit.
      throw IOException("file sizes are not matched")
    }
  }

  /**
   * A null package or a missing packageFile is reported with the invalid-revision message, and
   * nothing is downloaded.
   */
  private suspend fun downloadSpecificRevision(
    appOwnerName: String,
    packageName: String,
    revisionId: Int,
  ) {
    val appPackage = getSpecificRevisionBinary(appOwnerName, packageName, revisionId)

    if (appPackage == null || appPackage.packageFile == null) {
      LoginEventDispatcher.notifyError(
        workerContext,
        packageName,
        appOwnerName,
        null,
        revisionId,
        workerContext.getString(R.string.err_invalid_revision_specified),
      )
      return
    }

    download(appPackage, null)
  }

  /**
   * Sends an open-ended Range request only when bytes already exist. Appending is allowed only if
   * the offset is positive and the response's Accept-Ranges header is exactly "bytes"; otherwise
   * the file is overwritten.
   */
  private suspend fun get(
    storage: OkHttpClient,
    uri: String,
    offset: Long,
  ): Pair<Response, Boolean> {
    val builder = Request.Builder().get().url(uri)
    if (offset > 0L) {
      val rangeHeaderValue = String.format(Locale.US, "bytes=%d-", offset)
      builder.header("Range", rangeHeaderValue)
    }
    val request = builder.build()
    // Suspends until the call completes, delegating the callback bridge to CallExtensionsKt.await.
    val response = suspendCoroutineUninterceptedOrReturn<Response> { CallExtensionsKt.await(storage.newCall(request), it) }
    return response to (if (offset > 0 && "bytes" == response.header("Accept-Ranges")) {
      true
    } else {
      false
    })
  }

  private suspend fun getSpecificRevisionBinary(
    appOwnerName: String,
    packageName: String,
    revisionId: Int,
  ): AppPackage? {
    // Only IOExceptions are caught and turned into null; other exceptions propagate to doWork.
    try {
      val response = appService.fetchBinary(appOwnerName, packageName, revisionId, requestContext).awaitResponse()
      return ApiResult.fromRaw(response).response?.results
    } catch (e: IOException) {
      AppLogHub.warnException(e, "Failed to download the app information")
    }

    return null
  }

  /**
   * Two requests in order: first join the distribution to get a user identity, then fetch the
   * distribution. A blank or missing identity returns null without fetching.
   */
  private suspend fun joinDistribution(
    distributionId: String,
  ): Distribution? {
    try {
      val secret = DistributionPrefs.getName(
        workerContext,
        distributionId,
      )

      // join the distribution and set the user identity
      val userIdentity = appService.joinDistribution(
        distributionId,
        secret,
        distributionPackageKey,
        requestContext,
      ).awaitResponse()
        .let { ApiResult.fromRaw(it).response }
        ?.results
        ?.identifier

      if (userIdentity.isNullOrBlank()) {
        return null
      }

      // The identity is stored and the saved key cleared only after the join succeeds.
      DistributionPrefs.setIdentity(
        workerContext,
        distributionId,
        userIdentity,
      )

      DistributionPrefs.clearKey(
        workerContext,
        distributionId,
      )

      // distributionPackageKey was read at construction, so the fetch still sends the key even
      // though it was just cleared from the prefs.
      return appService.fetchDistribution(
        distributionId,
        distributionPackageKey,
        requestContext,
      ).awaitResponse()
        .let { ApiResult.fromRaw(it).response }
        ?.results
    } catch (e: IOException) {
      AppLogHub.warnException(e, "Failed to join the distribution")
    }

    return null
  }

  /**
   * A value containing "/" is treated as a path and opened directly with the append flag set to
   * canResume. Any other value is a file name in app-private storage, opened with MODE_APPEND when
   * resuming and, below Nougat, with MODE_WORLD_READABLE as well.
   */
  private suspend fun openOutput(localUri: String, canResume: Boolean): FileOutputStream = withContext(Dispatchers.IO) {
    val compatMode = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
      Context.MODE_WORLD_READABLE
    } else {
      0
    }

    val modeToAppend = if (canResume) {
      Context.MODE_APPEND
    } else {
      0
    }

    if (localUri.contains("/")) {
      FileOutputStream(localUri, canResume)
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      // Prevent SecurityException from being thrown
      workerContext.openFileOutput(
        localUri,
        compatMode or modeToAppend,
      )
    } else {
      // Use MODE_WORLD_READABLE for compatibility with versions older than Nougat
      workerContext.openFileOutput(
        localUri,
        Context.MODE_WORLD_READABLE or modeToAppend,
      )
    }
  }

  /**
   * Copies the body to the output with 64 KiB buffers. The callback runs only when the one-second
   * throttle reports ready, so at most about one update per interval is sent. The use blocks close
   * the output, the buffered stream and the body stream even when a read or write throws.
   */
  private suspend fun saveTo(
    body: ResponseBody,
    output: FileOutputStream,
    progressCallback: (suspend (Long) -> Unit)?,
  ) = withContext(Dispatchers.IO) {
    var downloadedSize = 0L

    val throttle = if (progressCallback != null) {
      ProgressThrottle(1L, TimeUnit.SECONDS)
    } else {
      null
    }

    return@withContext body.byteStream().use { input ->
      BufferedInputStream(input, 65536).use { bufferedInput ->
        output.use { out ->
          val buffer = ByteArray(65536)
          while (true) {
            val bytesRead = bufferedInput.read(buffer)
            if (bytesRead == -1) {
              break
            }
            out.write(buffer, 0, bytesRead)
            downloadedSize += bytesRead

            if (throttle?.ready() == true) {
              progressCallback?.invoke(downloadedSize)
            }
          }
          return@withContext out.flush()
        }
      }
    }
  }

  /**
   * Reports one package's download state through both LoginEventDispatcher broadcasts and
   * notifications. The identifying fields are captured once at construction.
   */
  private class Notifier(
    private val appPackage: AppPackage,
    context: Context,
    workerNotificationContext: NotificationContext,
  ) {
    private val applicationContext: Context = context.applicationContext

    @Suppress("PrivatePropertyName")
    private val PACKAGE_NAME = requireNotNull(appPackage.packageName)

    @Suppress("PrivatePropertyName")
    private val APP_OWNER_NAME = appPackage.appOwner.name

    @Suppress("PrivatePropertyName")
    private val DISTRIBUTION_ID = appPackage.distributionId

    @Suppress("PrivatePropertyName")
    private val REVISION_ID = appPackage.revision

    /**
     * Progress and completion use separate notification contexts, the second tagged "completion".
     * Errors and install prompts therefore replace the progress notification instead of updating
     * it.
     */
    private val progressContext = workerNotificationContext.withContext(appPackage)
    private val completionContext = workerNotificationContext.withContext(appPackage, "completion")

    /**
     * Opens the package's detail screen. The extras depend on whether the key is a binary link or
     * an install link, and other key types get no extras. The packageKey hash is the request code,
     * so each package keeps its own PendingIntent, which is one-shot and immutable.
     */
    private fun createDetailPendingIntent(context: Context, appPackage: AppPackage): PendingIntent? {
      val i = Intent(context, DetailActivity::class.java)

      when (val identity = appPackage.packageKey) {
        is BinaryLink -> {
          i.putExtra("appPackageName", identity.binary.appName)
          i.putExtra("appAuthorId", identity.binary.ownerName)
          i.putExtra("startInstall", false)
        }

        is InstallLink -> {
          i.putExtra("appDistributionId", identity.distribution.id)
          i.putExtra("startInstall", false)
        }
      }

      i.flags = Intent.FLAG_ACTIVITY_NEW_TASK

      return PendingIntentCompat.getActivity(
        context,
        appPackage.packageKey.hashCode(), // differentiate for each application
        i,
        PendingIntent.FLAG_ONE_SHOT,
        false,
      )
    }

    private fun cancelProgress() {
      progressContext.cancelNotification()
    }

    /**
     * The progress notification is cleared first, then a tap-to-install notification is posted
     * that launches the installer with both the local and the remote APK locations.
     */
    private fun showInstallNotification(appPackage: AppPackage, localApkUri: String, remoteApkUri: String) {
      cancelProgress()

      val i = InstallerActivity.createIntent(applicationContext, appPackage, localApkUri, remoteApkUri)
      i.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION
      val p = PendingIntentCompat.getActivity(
        applicationContext,
        0,
        i,
        PendingIntent.FLAG_ONE_SHOT,
        false,
      )

      val notification = NotificationFactory.createBuilder(applicationContext)
        .setOngoing(false)
        .setAutoCancel(true)
        .setOnlyAlertOnce(true)
        .setContentTitle(appPackage.name)
        .setContentText(applicationContext.getString(R.string.notice_tap_to_install))
        .setSmallIcon(android.R.drawable.stat_sys_download_done)
        .setTicker(applicationContext.getString(R.string.notice_download_completed_tickertext, appPackage.name))
        .setWhen(System.currentTimeMillis())
        .setContentIntent(p)
        .build()

      completionContext.notifyWithPermissionCheck(notification)
    }

    private fun showErrorNotification(appPackage: AppPackage, message: String) {
      val p = createDetailPendingIntent(applicationContext, appPackage)

      val notificationBuilder = NotificationFactory.createBuilder(applicationContext)
        .setOngoing(false)
        .setAutoCancel(true)
        .setOnlyAlertOnce(true)
        .setContentTitle(appPackage.name)
        .setContentText(applicationContext.getString(R.string.ext_notify_error, message))
        .setSmallIcon(android.R.drawable.stat_sys_warning)
        .setTicker(applicationContext.getString(R.string.notice_download_manually_tickertext, appPackage.name))
        .setWhen(System.currentTimeMillis())
        .setContentIntent(p)

      val notification = notificationBuilder.build()

      completionContext.notifyWithPermissionCheck(notification)
    }

    private fun showProgressNotification(appPackage: AppPackage, value: Int) {
      val p = createDetailPendingIntent(applicationContext, appPackage)

      // Ongoing and timestamped 0. It is re-posted for each progress value, and setOnlyAlertOnce
      // keeps the updates silent.
      val notificationBuilder = NotificationFactory.createBuilder(applicationContext)
        .setOngoing(true)
        .setContentTitle(appPackage.name)
        .setContentText(applicationContext.getString(R.string.notice_downloading, value))
        .setSmallIcon(android.R.drawable.stat_sys_download)
        .setTicker(applicationContext.getString(R.string.notice_started_downloading_tickertext, appPackage.name))
        .setOnlyAlertOnce(true)
        .setWhen(0L)
        .setContentIntent(p)

      val notification = notificationBuilder.build()

      progressContext.notifyWithPermissionCheck(notification)
    }

    fun dismissCompletion() {
      completionContext.cancelNotification()
    }

    /**
     * Called when the server's transfer limit is hit; it clears progress and re-broadcasts a start
     * event.
     */
    fun notifyStart() {
      cancelProgress()

      LoginEventDispatcher.notifyStarted(
        applicationContext,
        PACKAGE_NAME,
        APP_OWNER_NAME,
        DISTRIBUTION_ID,
        REVISION_ID,
      )
    }

    /**
     * The broadcast is sent before the install notification is shown.
     */
    fun notifyDownloaded(apkLocalUri: String, apkRemoteUri: String) {
      LoginEventDispatcher.notifyAppPackage(
        applicationContext,
        appPackage,
        apkLocalUri,
        apkRemoteUri,
      )

      showInstallNotification(appPackage, apkLocalUri, apkRemoteUri)
    }

    /**
     * Progress is cancelled before the error is broadcast and shown, so the two never appear
     * together.
     */
    fun notifyError(message: String) {
      cancelProgress()

      LoginEventDispatcher.notifyError(
        applicationContext,
        PACKAGE_NAME,
        APP_OWNER_NAME,
        DISTRIBUTION_ID,
        REVISION_ID,
        message,
      )

      showErrorNotification(appPackage, message)
    }

    fun notifyProgress(progress: Int) {
      LoginEventDispatcher.notifyProgress(
        applicationContext,
        PACKAGE_NAME,
        APP_OWNER_NAME,
        DISTRIBUTION_ID,
        REVISION_ID,
        progress,
      )

      showProgressNotification(appPackage, progress)
    }

    // starting
    fun notifyCompleted() {
      LoginEventDispatcher.notifyDownloadStarted(
        applicationContext,
        PACKAGE_NAME,
        APP_OWNER_NAME,
        DISTRIBUTION_ID,
        REVISION_ID,
      )

      showProgressNotification(appPackage, 0)
    }
  }

  /**
   * These extend Throwable rather than IOException, so the retry loop in downloadFile never
   * retries them and they reach the catch blocks in doWork.
   */
  private class ConstraintException(val constraintType: TransferResult) : Throwable("constraint '${constraintType.javaClass.simpleName}' is found")

  private class InvalidPackageException(private val packageName: String) : Throwable("$packageName's file is an invalid package")

  /**
   * Thrown for HTTP 429 and surfaces in doWork's dedicated catch block.
   */
  private class DataTransferLimitException : Throwable("Monthly data transfer limit exceeded")
}
