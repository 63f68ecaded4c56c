/*
 * Defines the analytics contract and a shared provider that picks an implementation when create is
 * called: a Firebase-backed tracker if Firebase reports itself available, otherwise a logged
 * warning and a no-op instance.
 */
package app.analytics;

import com.zenvevex.initializers.FirebaseInitializer;
import com.google.firebase.analytics.ktx.AnalyticsKt;
import com.google.firebase.ktx.Firebase;
import logging.AppLogHub;

public interface Analytics {
    void initialize();

    void trackScreen();
    void trackComponent();
    void trackEvent();

    AnalyticsProvider provider = AnalyticsProvider.INSTANCE;

    final class AnalyticsProvider {
        static final AnalyticsProvider INSTANCE = new AnalyticsProvider();
        private AnalyticsProvider() { }
        /**
         * Availability is checked on every call rather than cached.
         */
        public final Analytics create() {
            if (FirebaseInitializer.isFirebaseAvailable()) {
                return FirebaseEventTracker.Companion.getOrCreate(AnalyticsKt.getAnalytics(Firebase.INSTANCE));
            }
            AppLogHub.INSTANCE.warn("Firebase is not available");
            return NoOpAnalytics.INSTANCE;
        }
    }
}
