package app.session

import logging.AppLogHub
import com.zenvevex.api.entity.AppPackage
import java.util.HashMap

/**
 * Package-scoped "session" that holds an [AppPackage] and APK URIs.
 * Only one active session per packageName within the process.
 */
class AppSession private constructor(
    private val packageName: String,
    val appPackage: AppPackage,
    private val apkLocalUri: String,
    private val apkRemoteUri: String
) {
    /**
     * Removes whatever session is mapped to packageName, even one that later replaced this
     * instance.
     */
    fun close() {
        Companion.close(packageName)
    }

    companion object {
        private val lock = Any()
        private val sessions = HashMap<String, AppSession>()

        /**
         * Open (or reuse) a session for the package.
         * If a session already exists for packageName:
         * - if it holds an equal AppPackage, return existing session
         * - otherwise replace with new session
         */
        fun open(
            packageName: String,
            appPackage: AppPackage,
            apkLocalUri: String,
            apkRemoteUri: String
        ): AppSession {
            val session = synchronized(lock) {
                // synchronized is inline, so this return leaves open directly. Reusing an equal
                // session releases the lock and skips the opened log.
                sessions[packageName]?.let { existing ->
                    if (existing.appPackage == appPackage) return existing
                }
                AppSession(packageName, appPackage, apkLocalUri, apkRemoteUri).also { sessions[packageName] = it }
            }

            // Logging runs after the lock is released, so the log call never holds it.
            AppLogHub.log("$packageName is opened")
            return session
        }

        fun get(packageName: String): AppSession? {
            return  synchronized(lock) { sessions[packageName] }
        }

        fun close(packageName: String): AppSession? {
            val removed = synchronized(lock) { sessions.remove(packageName) }
            if (removed != null) {
                AppLogHub.log("$packageName is closed")
            } else {
                AppLogHub.log("Attempted to close $packageName but already closed or not found")
            }
            return removed
        }
    }
}
