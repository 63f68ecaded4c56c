package app.session

import logging.AppLogHub
import java.util.HashMap

/**
 * Represents a session keyed by package name that holds a version string.
 */
class VersionedSession private constructor(
    private val packageName: String,
    val version: String?
) {

    /**
     * Close this session.
     */
    fun close() {
        // Closing by name removes the current mapping, which may be a newer session for the same
        // package.
        Companion.close(packageName)
    }

    companion object {
        private val lock = Any()
        private val sessions: HashMap<String, VersionedSession> = HashMap()

        /**
         * Open (or reuse) a session for the package.
         * If a session already exists for packageName:
         * - if it holds the same version, return existing session
         * - otherwise replace with new session
         */
        fun open(
            packageName: String,
            version: String?,
        ): VersionedSession {
            val session = synchronized(lock) {
                // Versions compare with ==, so two null versions also reuse the existing session.
                // The return leaves open directly and skips the opened log.
                sessions[packageName]?.let { existing ->
                    if (existing.version == version) return existing
                }
                VersionedSession(packageName, version).also { sessions[packageName] = it }
            }
            AppLogHub.log("$packageName is opened")
            return session
        }

        fun get(packageName: String): VersionedSession? {
            return synchronized(lock) { sessions[packageName] }
        }

        fun close(packageName: String): VersionedSession? {
            // A second close finds nothing, only logs that, and returns null.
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
