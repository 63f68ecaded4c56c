package settings

import java.util.concurrent.ConcurrentHashMap

/**
 * The global keys every crash report carries (environment, device token, the start-up flags): SentryBeforeSend adds
 * them to each Sentry event, AnalyticsTracker.flush gives them to Crashlytics.
 */
object Settings {
    val values: MutableMap<String, String> = ConcurrentHashMap()

    fun put(key: String, value: String) {
        values[key] = value
    }
}
