package app.analytics

import com.google.firebase.analytics.FirebaseAnalytics
import m5.b_2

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
        // trackEvent and trackComponent send the same event type and differ only in the
        // parameters.
        sendEvent(ViewEventType.CLICK_COMPONENT) { params ->
            configureDetectCaptureAlt(params)
        }
    }

    private fun sendEvent(event: ViewEventType, block: (b_2) -> Unit) {
        val eventName = event.value
        // The block fills the parameters before logEvent, so each event carries only the keys its
        // configure function sets.
        val params = b_2().apply(block)
        analytics.logEvent(eventName, params.a())
    }

    private fun configureCaptureSave(params: b_2) {
        params.putScreenName(ScreenName.CAPTURE_POST)
        params.putActionName(CaptureEvent.SAVE_CAPTURE)
        params.putComponentType(ClickTarget.BUTTON)
        params.putComponentLocation(ButtonPosition.BOTTOM)
    }

    private fun configureDetectCapture(params: b_2) {
        params.putScreenName(ScreenName.DEPLOY_GATE_CLIENT_SERVICE)
        params.putActionName(CaptureEvent.DETECT_CAPTURE)
    }

    private fun configureDetectCaptureAlt(params: b_2) {
        params.putScreenName(ScreenName.DEPLOY_GATE_CLIENT_SERVICE)
        params.putActionName(CaptureEvent.DETECT_CAPTURE)
    }

    private fun configureCapturePost(params: b_2) {
        params.putScreenName(ScreenName.CAPTURE_POST)
    }

    companion object {
        private var instance: FirebaseEventTracker? = null
        private val lock = Any()

        fun getOrCreate(analytics: FirebaseAnalytics): FirebaseEventTracker {
            // The lock is taken only while no instance exists; later calls return the first
            // instance and ignore the analytics argument.
            instance ?: synchronized(lock) {
                instance ?: FirebaseEventTracker(analytics).also {
                    instance = it
                }
            }
            return instance!!
        }
    }
}
