/*
 * Lists screen names, each with the string passed to analytics as a screen name.
 */
package app.analytics

enum class ScreenName(val value: String) {
    CAPTURE_POST("capture_post"),
    DEPLOY_GATE_CLIENT_SERVICE("acme_client_service"),
    SETTINGS("settings");

    companion object
}
