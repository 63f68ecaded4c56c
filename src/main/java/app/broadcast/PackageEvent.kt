/*
 * Immutable records of package lifecycle events. Each carries the package name, an optional
 * identity key and a creation time in epoch milliseconds, taken when the object is built unless
 * one is given.
 */
package app.broadcast

import identity.PackageIdentity

internal sealed class PackageEvent {
  data class InstallEvent(
    val packageName: String,
    val packageKey: PackageIdentity?,
    val canUseCaptureFeature: Boolean,
    val createdAt: Long = System.currentTimeMillis()
  ) : PackageEvent()

  data class UpdateEvent(
    val packageName: String,
    val packageKey: PackageIdentity?,
    val canUseCaptureFeature: Boolean,
    val createdAt: Long = System.currentTimeMillis()
  ) : PackageEvent()

  data class UninstallEvent(
    val packageName: String,
    val packageKey: PackageIdentity?,
    val createdAt: Long = System.currentTimeMillis()
  ) : PackageEvent()
}
