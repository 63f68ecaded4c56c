/*
 * Tracks the install of one app package as a read-only StateFlow of InstallState that starts at
 * Idle. Construction requires a package name, opens an AppSession for the package with both APK
 * URIs, and enqueues install work through DownloadApkWorker. Callers then move the state with
 * markInstalling, abort or reset. Factory builds the view model with the application context.
 */
package com.zenvevex.presentation.pm

import android.annotation.SuppressLint
import android.content.Context
import androidx.annotation.StringRes
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import logging.AppLogHub
import app.session.AppSession
import com.zenvevex.api.entity.AppPackage
import download.worker.DownloadApkWorker
import kotlinx.coroutines.flow.asStateFlow

class InstallViewModel(
    @SuppressLint("StaticFieldLeak") private val appContext: Context,
    val appPackage: AppPackage,
    private val apkLocalUri: String,
    private val apkRemoteUri: String
) : ViewModel() {
    /**
     * Installing carries the package installer session id, and Aborted carries a string resource
     * for the message; isInstalling is true only for Installing.
     */
    sealed class InstallState {
        object Idle : InstallState()
        data class Installing(val sessionId: Int) : InstallState()
        data class Aborted(@param:StringRes val messageResId: Int) : InstallState()
        object Ready : InstallState()

        val isInstalling: Boolean
            get() = this is Installing
    }

    /**
     * Only this class writes the flow; everyone else reads it through state.
     */
    private val mutableState = kotlinx.coroutines.flow.MutableStateFlow<InstallState>(InstallState.Idle)
    val state: kotlinx.coroutines.flow.StateFlow<InstallState> = mutableState.asStateFlow()

    private val installer: AppSession
    /**
     * Null unless the current state is Installing, for example 42 while the state is
     * Installing(42).
     */
    val installingSessionId: Int?
        get() = (mutableState.value as? InstallState.Installing)?.sessionId
    val isInstalling: Boolean
        get() = state.value.isInstalling

    init {
        // Throws IllegalArgumentException on a null package name before any session is opened or
        // work is enqueued.
        val packageName = requireNotNull(appPackage.packageName)
        installer = AppSession.open(packageName, appPackage, apkLocalUri, apkRemoteUri)

        // Runs on every construction, so each view model the factory creates enqueues its own
        // install work.
        DownloadApkWorker.enqueueInstall(appContext, appPackage)
    }

    /**
     * Looks only at sessions this app created (mySessions) and needs one that both targets this
     * package and is active.
     */
    fun hasActiveSession(): Boolean {
        return appContext
            .packageManager
            .packageInstaller
            .mySessions.any {
                it.appPackageName == appPackage.packageName && it.isActive
            }
    }

    fun abort(@StringRes messageResId: Int) {
        AppLogHub.i("close the install process on aborted")
        // The session is closed before Aborted is published, so collectors see Aborted only after
        // the close.
        installer.close()

        // The loop retries compareAndSet until it succeeds; the new value does not depend on
        // oldValue, so whatever state was current is replaced.
        var oldValue: InstallState
        do {
            oldValue = mutableState.value
        } while (!mutableState.compareAndSet(oldValue, InstallState.Aborted(messageResId)))
    }

    fun reset() {
        var oldValue: InstallState
        do {
            oldValue = mutableState.value
        } while (!mutableState.compareAndSet(oldValue, InstallState.Ready))
    }

    fun markInstalling(sessionId: Int) {
        var oldValue: InstallState
        do {
            oldValue = mutableState.value
        } while (!mutableState.compareAndSet(
                oldValue,
                InstallState.Installing(sessionId)

            )
        )
    }

    class Factory(
        context: Context,
        private val appPackage: AppPackage,
        private val apkLocalUri: String,
        private val apkRemoteUri: String
    ) : ViewModelProvider.Factory {
        /**
         * Keeps the application context rather than the passed one, so the view model never holds
         * an Activity.
         */
        private val appContext: Context = context.applicationContext

        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Returns an InstallViewModel whatever modelClass asks for, through an unchecked cast.
            return InstallViewModel(appContext, appPackage, apkLocalUri, apkRemoteUri) as T
        }
    }
}
