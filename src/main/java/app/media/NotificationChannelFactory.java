/*
 * Creates a notification channel from an id, display name and importance level, with no further
 * setup.
 */
package app.media;

import android.app.NotificationChannel;

public final class NotificationChannelFactory {
    public static NotificationChannel create(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
