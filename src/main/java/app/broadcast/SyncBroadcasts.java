package app.broadcast;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Dispatches events of app
 */
public final class SyncBroadcasts {

    /**
     * Broadcasts the completion of a sync
     *
     * @param context           Context
     * @param isNothingToUpdate flag sent along with the broadcast
     */
    public static void broadcastSyncComplete(Context context, boolean isNothingToUpdate) {
        Intent intent = new Intent("com.zenvevex.action.SyncComplete");
        // Receivers must read the flag under this exact key.
        intent.putExtra("e.HICAA", isNothingToUpdate);

        // Delivered only to receivers registered with LocalBroadcastManager in this process.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
