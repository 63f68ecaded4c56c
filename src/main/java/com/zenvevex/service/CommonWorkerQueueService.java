/*
 * A worker queue service with a fixed timeout. Its foreground notification shows the status-bar
 * icon and the "initializing" string as its title.
 */
package com.zenvevex.service;

import android.app.Notification;
import android.content.Context;
import android.os.Build;

import com.zenvevex.R;

import app.notification.NotificationFactory;

import java.util.concurrent.TimeUnit;

public final class CommonWorkerQueueService extends WorkerQueueService {
    /**
     * 300 milliseconds; getTimeout always returns this same value.
     */
    private final long timeout = TimeUnit.MILLISECONDS.toMillis(300);

    @Override
    public long getTimeout() {
        return this.timeout;
    }

    @Override
    public ForegroundInfo getForegroundInfo() {
        Context applicationContext = getApplicationContext();
        Notification build = NotificationFactory.createBuilder(applicationContext).setSmallIcon(R.drawable.ic_status_bar).setContentTitle(getApplicationContext().getString(R.string.stay_with_initializing)).build();
        // The notification id comes from getNotificationType(). The last argument is 1 on API 29
        // and later and 0 before it.
        return new ForegroundInfo(getNotificationType().getId(), build, Build.VERSION.SDK_INT >= 29 ? 1 : 0);
    }
}
