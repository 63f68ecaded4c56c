package app.report

import com.google.firebase.crashlytics.FirebaseCrashlytics
import settings.Settings

/** Start-up flags for the crash reports: kept with the global keys, and handed to Crashlytics once Firebase is up. */
object AnalyticsTracker {
    fun logFlag(name: String, value: Boolean) = Settings.put(name, value.toString())

    fun flush() {
        val crashlytics = FirebaseCrashlytics.getInstance()
        Settings.values.forEach { (key, value) -> crashlytics.setCustomKey(key, value) }
    }
}
