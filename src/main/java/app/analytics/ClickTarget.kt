/*
 * Lists clickable component types, each with the string passed as a component type.
 */
package app.analytics

    enum class ClickTarget(val value: String) {
        BUTTON("button");

        companion object
    }
