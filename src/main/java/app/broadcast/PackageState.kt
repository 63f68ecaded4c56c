/*
 * Immutable snapshot of one package's transfer: finished with local and remote APK locations, in
 * progress with an integer value, failed with an optional message, or stopped by a transfer limit.
 * Each records its creation time in epoch milliseconds.
 */
package app.broadcast

import identity.PackageIdentity
import com.zenvevex.api.entity.AppPackage

internal sealed class PackageState {
  data class Completed(
    val packageKey: PackageIdentity,
    val appPackage: AppPackage,
    val apkLocalUri: String,
    val apkRemoteUri: String,
    val createdAt: Long = System.currentTimeMillis()
  ) : PackageState()

  data class Intermediate(
    val packageKey: PackageIdentity,
    val value: Int,
    val createdAt: Long = System.currentTimeMillis()
  ) : PackageState()

  data class Error(
    val packageKey: PackageIdentity,
    val message: String?,
    val createdAt: Long = System.currentTimeMillis()
  ) : PackageState()

  data class DataTransferLimitExceeded(
    val packageKey: PackageIdentity,
    val createdAt: Long = System.currentTimeMillis()
  ) : PackageState()
}
