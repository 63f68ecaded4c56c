package app.report

import io.sentry.Hint
import io.sentry.SentryEvent
import io.sentry.SentryLevel
import io.sentry.SentryOptions
import settings.Settings

/** Drops events up to warnings; every other event carries the global keys of [Settings]. */
class SentryBeforeSend : SentryOptions.BeforeSendCallback {
    override fun execute(event: SentryEvent, hint: Hint): SentryEvent? {
        if ((event.level ?: SentryLevel.ERROR) <= SentryLevel.WARNING) {
            return null
        }
        Settings.values.forEach { (key, value) -> event.setExtra(key, value) }
        return event
    }
}
