/*
 * A worker queue service whose foreground notification shows how many items are still pending.
 * Tapping the notification opens MainActivity.
 */
package com.zenvevex.service;

import app.notification.NotificationFactory;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.PendingIntentCompat;

import com.zenvevex.R;
import com.zenvevex.activity.MainActivity;

public final class DownloadArtifactService extends WorkerQueueService {
    @Override
    public ForegroundInfo getForegroundInfo() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // Request code 0 and no extra flags are used, and the final false asks for a non-mutable
        // PendingIntent.
        PendingIntent pendingActivity = PendingIntentCompat.getActivity(getApplicationContext(), 0, intent, 0, false);
        Context applicationContext = getApplicationContext();
        // The title is formatted with the pending count, so with 3 queued items the string gets 3
        // as its argument.
        Notification build = NotificationFactory.createBuilder(applicationContext).setSmallIcon(R.drawable.ic_status_bar).setContentTitle(getString(R.string.downloading_ellipsize, Integer.valueOf(getPendingCount()))).setContentIntent(pendingActivity).build();
        return new ForegroundInfo(getNotificationType().getId(), build, Build.VERSION.SDK_INT >= 29 ? 1 : 0);
    }
}
