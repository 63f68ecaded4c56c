/*
 * Static helpers that each write one analytics parameter into a Firebase ParametersBuilder, under
 * a fixed key and with the argument's getValue() as the value. Each public put method delegates to
 * a private add method that makes the param call. getAnalytics fetches an Analytics instance
 * through the shared provider.
 */
package app.analytics;

import com.google.firebase.analytics.ktx.ParametersBuilder;

public final class AnalyticsParams {
    public static final Analytics getAnalytics() {
        return Analytics.provider.create();
    }

    public static final void putActionName(ParametersBuilder builder, CaptureEvent action) {
        addActionName(builder, action);
    }

    public static final void putComponentType(ParametersBuilder builder, ClickTarget target) {
        addComponentType(builder, target);
    }

    public static final void putComponentLocation(ParametersBuilder builder, ButtonPosition position) {
        addComponentLocation(builder, position);
    }

    public static final void putScreenName(ParametersBuilder builder, ScreenName screen) {
        addScreenName(builder, screen);
    }

    /**
     * A null argument throws when getValue() is dereferenced, and nothing is written to the
     * builder.
     */
    private static final void addActionName(ParametersBuilder builder, CaptureEvent action) {
        builder.param("action_name", action.getValue());
    }

    private static final void addComponentType(ParametersBuilder builder, ClickTarget target) {
        builder.param("component_type", target.getValue());
    }

    private static final void addComponentLocation(ParametersBuilder builder, ButtonPosition position) {
        builder.param("component_location", position.getValue());
    }

    private static final void addScreenName(ParametersBuilder builder, ScreenName screen) {
        builder.param("screen_name", screen.getValue());
    }
}
