/*
 * Lists capture actions, each with the string passed as an analytics action name.
 */
package app.analytics

enum class CaptureEvent(val value: String) {
    DETECT_CAPTURE("detect_capture"),
    SAVE_CAPTURE("save_capture");

    companion object
}
