package app.analytics;

public final class AnalyticsFacade {
    static {
        // Touches the provider so the Analytics interface is initialized together with this class.
        Analytics.AnalyticsProvider provider = Analytics.provider;
    }

    /**
     * Asks the provider on every call, so Firebase availability is checked each time.
     */
    public static Analytics getAnalytics() {
        return Analytics.provider.create();
    }
}
