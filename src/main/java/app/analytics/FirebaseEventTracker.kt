/*
 * Logs fixed Firebase Analytics events for a capture flow. Each Analytics method pairs a
 * ViewEventType with a helper that fills in the screen name, the action and, for the save button,
 * the component parameters. A single instance is created by getOrCreate and shared by every
 * caller.
 */
package app.analytics

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.ParametersBuilder

/**
 * The private constructor leaves getOrCreate as the only way to obtain a tracker.
 */
class FirebaseEventTracker private constructor(
    private val analytics: FirebaseAnalytics
) : Analytics {
    override fun initialize() {
        sendEvent(ViewEventType.VIEW_SCREEN) { params ->
            configureCapturePost(params)
        }
    }

    override fun trackScreen() {
        sendEvent(ViewEventType.VIEW_COMPONENT) { params ->
            configureDetectCapture(params)
        }
    }

    override fun trackComponent() {
        sendEvent(ViewEventType.CLICK_COMPONENT) { params ->
            configureCaptureSave(params)
        }
    }

    override fun trackEvent() {
        sendEvent(ViewEventType.CLICK_COMPONENT) { params ->
            configureDetectCaptureAlt(params)
        }
    }

    /**
     * Applies block to a fresh ParametersBuilder and then logs its bundle under the event's string
     * value, so each call sends exactly one event.
     */
    private fun sendEvent(event: ViewEventType, block: (ParametersBuilder) -> Unit) {
        val eventName = event.value
        val params = ParametersBuilder().apply(block)
        analytics.logEvent(eventName, params.bundle)
    }

    private fun configureCaptureSave(params: ParametersBuilder) {
        AnalyticsParams.putScreenName(params, ScreenName.CAPTURE_POST)
        AnalyticsParams.putActionName(params, CaptureEvent.SAVE_CAPTURE)
        AnalyticsParams.putComponentType(params, ClickTarget.BUTTON)
        AnalyticsParams.putComponentLocation(params, ButtonPosition.BOTTOM)
    }

    private fun configureDetectCapture(params: ParametersBuilder) {
        AnalyticsParams.putScreenName(params, ScreenName.DEPLOY_GATE_CLIENT_SERVICE)
        AnalyticsParams.putActionName(params, CaptureEvent.DETECT_CAPTURE)
    }

    private fun configureDetectCaptureAlt(params: ParametersBuilder) {
        AnalyticsParams.putScreenName(params, ScreenName.DEPLOY_GATE_CLIENT_SERVICE)
        AnalyticsParams.putActionName(params, CaptureEvent.DETECT_CAPTURE)
    }

    private fun configureCapturePost(params: ParametersBuilder) {
        AnalyticsParams.putScreenName(params, ScreenName.CAPTURE_POST)
    }

    companion object {
        @Volatile
        private var instance: FirebaseEventTracker? = null
        private val lock = Any()

        /**
         * Uses double-checked locking: the volatile read skips the lock once instance is set, and
         * the second check inside the lock stops a second construction. Only the first call's
         * analytics is kept, and later arguments are ignored.
         */
        fun getOrCreate(analytics: FirebaseAnalytics): FirebaseEventTracker {
            instance ?: synchronized(lock) {
                instance ?: FirebaseEventTracker(analytics).also {
                    instance = it
                }
            }
            // instance is non-null here because this call or an earlier one assigned it, and
            // nothing resets it.
            return instance!!
        }
    }
}
