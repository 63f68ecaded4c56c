package app.broadcast;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Broadcast the change of user info
 */
public class AccountBroadcasts {
    /**
     * Broadcasts information of login
     *
     * @param context  Context
     * @param username Username
     * @param password Password
     */
    public static void broadcastLogin(Context context, @Nullable String username, String password) {
        // The username may be null; receivers then read a null extra under "key.username".
        Intent intent = new Intent("com.zenvevex.action.LoginComplete")
                .putExtra("key.username", username)
                .putExtra("key.password", password);

        // limit the broadcast to this application
        intent.setPackage(context.getPackageName());

        // LocalBroadcastManager delivers only to receivers registered with it in this process.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Broadcasts information of logout
     *
     * @param context Context
     */
    public static void broadcastLogout(Context context) {
        // Carries no extras; receivers learn of the logout from the action alone.
        Intent intent = new Intent("com.zenvevex.action.LogoutComplete");

        // limit the broadcast to this application
        intent.setPackage(context.getPackageName());

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
