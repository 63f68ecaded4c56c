/*
 * Names button positions, each with the lowercase string value used for analytics.
 */
package app.analytics

enum class ButtonPosition(val value: String) {
    BOTTOM("bottom");

    companion object
}
