/*
 * Keeps the latest package event per package name and the latest transfer state per package
 * identity. Each listener callback replaces any earlier entry under the same key. Both maps live
 * in the companion object, so every instance writes to the same shared state. Install, error,
 * progress, start and cancel callbacks go to the state map; update-check and finish callbacks go
 * to the event map.
 */
package app.broadcast

import identity.PackageIdentity
import identity.packageKey
import logging.AppLogHub
import com.zenvevex.api.entity.AppPackage
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/**
 * Store package events and states.
 */
internal class PackageEventStore : LoginEventDispatcher.Listener {
  companion object {
    /**
     * Keyed by name because event callbacks may carry a null identity.
     */
    private val eventsByName = MutableStateFlow<Map<String, PackageEvent>>(emptyMap())
    /**
     * Map changes go through update, which retries its lambda until the compare-and-set succeeds,
     * so callbacks on different threads don't drop each other's entries.
     */
    private val statesByKey = MutableStateFlow<Map<PackageIdentity, PackageState>>(emptyMap())
  }

  override fun accepts(packageName: String, packageKey: PackageIdentity?): Boolean {
    // Accepts every package, so no callback is filtered out.
    return true
  }

  override fun onInstalled(appPackage: AppPackage, apkLocalUri: String, apkRemoteUri: String) {
    val key = appPackage.packageKey
    statesByKey.update { states ->
      AppLogHub.logLine("Completed has been created")
      states + (key to PackageState.Completed(
        packageKey = key,
        appPackage = appPackage,
        apkLocalUri = apkLocalUri,
        apkRemoteUri = apkRemoteUri
      ))
    }
  }

  override fun onError(packageName: String, packageKey: PackageIdentity, message: String) {
    statesByKey.update {
      it + (packageKey to PackageState.Error(packageKey, message))
    }
  }

  override fun onProgress(packageName: String, packageKey: PackageIdentity, progress: Int) {
    statesByKey.update {
      it + (packageKey to PackageState.Intermediate(
        packageKey = packageKey,
        value = progress
      ))
    }
  }

  override fun onCancelled(packageName: String, packageKey: PackageIdentity) {
    statesByKey.update {
      it + (packageKey to PackageState.DataTransferLimitExceeded(
        packageKey = packageKey
      ))
    }
  }

  override fun onStarted(packageName: String, packageKey: PackageIdentity) {
    // A start resets progress to zero, replacing any earlier Completed or Error state for this
    // key.
    statesByKey.update {
      it + (packageKey to PackageState.Intermediate(
        packageKey = packageKey,
        value = 0
      ))
    }
  }

  override fun onUpdateCheck(
    packageName: String,
    packageKey: PackageIdentity?,
    canUseCaptureFeature: Boolean
  ) {
    eventsByName.update {
      it + (packageName to PackageEvent.InstallEvent(
        packageName = packageName,
        packageKey = packageKey,
        canUseCaptureFeature = canUseCaptureFeature
      ))
    }
  }

  override fun onUpdateCheckFinished(
    packageName: String,
    packageKey: PackageIdentity?,
    canUseCaptureFeature: Boolean
  ) {
    eventsByName.update {
      it + (packageName to PackageEvent.UpdateEvent(
        packageName = packageName,
        packageKey = packageKey,
        canUseCaptureFeature = canUseCaptureFeature
      ))
    }
  }

  override fun onFinished(packageName: String, packageKey: PackageIdentity?) {
    eventsByName.update {
      it + (packageName to PackageEvent.UninstallEvent(
        packageName = packageName,
        packageKey = packageKey
      ))
    }
  }
}
