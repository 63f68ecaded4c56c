package app.analytics

/** The tracker used when Firebase is not available: it sends nothing. */
object NoOpAnalytics : Analytics {
    override fun initialize() = Unit

    override fun trackScreen() = Unit

    override fun trackComponent() = Unit

    override fun trackEvent() = Unit
}
