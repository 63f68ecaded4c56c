/*
 * Turns Firebase Cloud Messaging data messages into local actions by branching on the "type"
 * value: update and invitation notifications, comment notifications and in-app broadcasts,
 * distribution install prompts, logcat requests, remote login and logout, and background sync
 * jobs. When a message carries a "package" JSON it is parsed into an AppPackage first. Update
 * paths save that package through AppPackageStore, compare it with the stored copy, and build the
 * notification in showNotification. onCreate sets the shared NotificationContext, and instance
 * methods derive per-package or per-distribution contexts from it. The owner/package/distribution
 * key from buildPackageKey names those contexts, the push topic and the PendingIntent request
 * codes.
 */
package com.zenvevex;

import app.android.AndroidCompatKt;

import session.SessionCleaner;

import app.model.AppPackageStore;

import app.notification.NotificationFactory;
import app.notification.NotificationContext;

import identity.BinaryLink;
import identity.InstallLink;
import identity.PackageIdentity;
import identity.PackageIdentityKt;

import app.imagecache.ImageLoader;

import logging.AppLogHub;

import app.account.AccountManager;
import app.account.UserSession;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.core.app.NotificationCompat;
import androidx.core.app.PendingIntentCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zenvevex.activity.CommentListActivity;
import com.zenvevex.activity.DetailActivity;
import com.zenvevex.api.entity.AppPackage;
import com.zenvevex.api.entity.Distribution;
import com.zenvevex.api.entity.User;
import com.zenvevex.presentation.auth.LoginActivity;
import com.zenvevex.service.ZenveVexClientService;
import com.zenvevex.worker.SyncPackageWorker;
import com.zenvevex.worker.UpdateDeviceWorker;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.zenvevex.initializers.FirebaseInitializer;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import app.terms.MapJsonEncoder;

public class FCMMessageListenerService extends FirebaseMessagingService {

    /**
     * Set in onCreate and null until then. Every instance method that posts a notification narrows
     * it with withContext, directly or through getNotifier.
     */
    private NotificationContext notifier;

    /**
     * Tags the context with this class's name. The static cancel helpers cannot reach the instance
     * field, so they build one the same way and address notifications by the same context keys.
     */
    private static NotificationContext createNotifier(Context context) {
        return new NotificationContext(FCMMessageListenerService.class.getName(), context);
    }

    /**
     * Saves the new package and distribution, then reloads the stored row by owner name, package
     * name and distribution id, so the revision and signature compared below are the ones stored
     * after the save. If the row cannot be found, it logs and posts nothing. With no oldApp
     * (invitations) it skips the comparison and always notifies. The content intent opens the
     * details of oldApp when there is one, otherwise newApp, without starting an install.
     */
    private void handlePackageUpdate(final Context context, final AppPackage oldApp, final AppPackage newApp, final Distribution newDistribution, final String title, final String ticker, final String bigText, final int smallIcon) {
        AppPackageStore store = new AppPackageStore(context);
        store.saveToDatabase(newApp, newDistribution);
        AppPackage insertedApp = store.findPackage(newApp.getAppOwner().getName(), newApp.getPackageName(), newApp.getDistributionId());
        if (insertedApp == null) {
            AppLogHub.warn("inserted app not found");
            return;
        }
        boolean signChanged = false;
        if (oldApp != null) {
            NotificationContext notifier = getNotifier(newApp);
            // An unchanged revision means nothing new to show, so any existing notification for
            // this package is cancelled instead. Example: old revision 5 and stored revision 5
            // cancel and return; stored revision 6 goes on to the notification.
            if (oldApp.getRevision() == insertedApp.getRevision()) {
                notifier.cancel();
                return;
            }
            String oldSha1 = oldApp.getSha1Signature();
            // TextUtils.equals treats two nulls as equal, so only a null/non-null mismatch or two
            // different hashes set the flag.
            if (!TextUtils.equals(insertedApp.getSha1Signature(), oldSha1)) {
                signChanged = true;
            }
        }
        // signChanged is passed in the isFirst slot, so a changed signature turns off the vibrate
        // and light defaults in showNotification. withInstallAction is true, so an install button
        // is always added on this path.
        showNotification(
                oldApp, newApp, title, ticker, bigText, smallIcon, signChanged, true,
                oldApp != null ? createDetailPendingIntent(context, oldApp, false) : createDetailPendingIntent(context, newApp, false)
        );
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers registered in this process see it.
     * Receivers read the distribution id from "e.DI" and the comment id from "e.CBCI".
     */
    public static void sendRemoveCommentBroadcast(Context context, String distributionId, int communicationCommentId) {
        Intent intent = new Intent("com.zenvevex.action.REMOVE_COMMUNICATION_BOARD_COMMENT");
        intent.putExtra("e.DI", distributionId);
        intent.putExtra("e.CBCI", communicationCommentId);
        intent.setPackage(context.getPackageName());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
    /**
     * Carries only the distribution id under "e.DI". This path posts no notification.
     */
    private void sendNewCommentBroadcast(Context context, String distributionId) {
        Intent intent = new Intent("com.zenvevex.action.NEW_COMMUNICATION_BOARD_COMMENT");
        intent.putExtra("e.DI", distributionId);
        intent.setPackage(context.getPackageName());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
    /**
     * Does nothing when no stored package matches the distribution id. The notification is posted
     * under the distribution id context rather than the package key, so
     * cancelDistributionNotification clears it and cancelPackageNotification does not.
     */
    private void showCommentReplyNotification(String distributionId, String authorDisplayName, String comment) {
        AppPackageStore store = new AppPackageStore(this);
        AppPackage oldApp = store.findFirstByPath(distributionId);
        if (oldApp == null) {
            return;
        }

        Intent intent = CommentListActivity.createIntent(this, oldApp);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The request code is the hash of the package key, and FLAG_ONE_SHOT lets the
        // PendingIntent fire once.
        PendingIntent pendingIntent = PendingIntentCompat.getActivity(this, buildPackageKey(oldApp).hashCode(), intent, PendingIntent.FLAG_ONE_SHOT, false);

        // a leading '#' marks a system sender
        if (authorDisplayName.startsWith("#")) {
            // authorDisplayName must be non-null here; a missing "from_name" throws, and
            // onMessageReceived catches and reports it. Example: "#Ops" is reformatted through
            // push_say_system with "Ops".
            authorDisplayName = getString(R.string.push_say_system, authorDisplayName.substring(1));
        }

        NotificationCompat.Builder builder = NotificationFactory.newCommentBuilder(this)
                .setOngoing(false)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setOnlyAlertOnce(false)
                .setContentTitle(getString(R.string.own_diary_notify_new_comment, authorDisplayName))
                .setContentText(comment)
                .setTicker(getString(R.string.own_diary_notify_new_comment, authorDisplayName))
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent);

        // loadIconBitmap downloads on the calling thread and returns null on any failure. In that
        // case the notification is still posted, just without a large icon.
        if (oldApp.getIcon() != null) {
            Bitmap iconBitmap = loadIconBitmap(oldApp.getIcon());
            if (iconBitmap != null) {
                builder.setLargeIcon(iconBitmap);
            }
        }

        Notification notification = builder.build();

        notifier.withContext(distributionId).notify(notification);
    }
    /**
     * Needs a stored package for the distribution id, otherwise it returns silently. The
     * notification goes to the package-key context that showNotification also uses for this
     * package. Tapping it opens DetailActivity with the distribution id and startInstall set.
     */
    private void showDistributionDescriptionNotification(String distributionId, String distributionName, String description) {
        AppPackageStore store = new AppPackageStore(this);
        AppPackage app = store.findFirstByPath(distributionId);
        if (app == null) {
            return;
        }

        NotificationContext notifier = getNotifier(app);

        Intent intent = new Intent(this, DetailActivity.class);
        intent.putExtra("appDistributionId", distributionId);
        intent.putExtra("startInstall", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntentCompat.getActivity(this, buildPackageKey(app).hashCode(), intent, PendingIntent.FLAG_ONE_SHOT, false);

        NotificationCompat.Builder builder = NotificationFactory.newUpdateBuilder(this)
                .setOngoing(false)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setOnlyAlertOnce(false)
                .setContentTitle(getString(R.string.communication_mail_title))
                .setContentText(distributionName + ": " + description)
                .setTicker(getString(R.string.distribution_description_has_been_modified, distributionName))
                .setSmallIcon(android.R.drawable.stat_notify_sync)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent);

        if (app.getIcon() != null) {
            Bitmap iconBitmap = loadIconBitmap(app.getIcon());
            if (iconBitmap != null) {
                builder.setLargeIcon(iconBitmap);
            }
        }

        Notification notification = builder.build();

        notifier.notify(notification);
    }
    /**
     * The pass key extra is added only when non-empty and the display name only when non-null. The
     * request code is the key hash plus 1, the same slot createDetailPendingIntent uses for an
     * install intent of this package.
     */
    private void showDistributionInstallNotification(Context context, AppPackage app, String distributionId, String passKey, String userDisplayName) {
        String title = context.getString(R.string.push_distribution_install_title);
        String description = context.getString(R.string.push_distribution_install_description, app.getName());
        String ticker = context.getString(R.string.push_distribution_install_ticker);

        Intent intent = new Intent(context, DetailActivity.class);
        intent.putExtra("appDistributionId", distributionId);
        intent.putExtra("startInstall", true);
        if (!TextUtils.isEmpty(passKey)) {
            intent.putExtra("passKey", passKey);
        }
        if (userDisplayName != null) {
            intent.putExtra("userDisplayName", userDisplayName);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent pendingIntent = PendingIntentCompat.getActivity(context, buildPackageKey(app).hashCode() + 1, intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK), PendingIntent.FLAG_ONE_SHOT, false);

        // A null oldApp and isFirst false keep the vibrate and light defaults. withInstallAction
        // false adds no extra button, because the content intent already starts the install.
        showNotification(
                null, app,
                title, ticker, description, android.R.drawable.stat_notify_sync, false, false,
                pendingIntent
        );
    }
    /**
     * Follows the same steps as showCommentReplyNotification and differs only in the title string.
     * It needs a stored package for the distribution and a non-null author name.
     */
    private void showNewCommentAdminNotification(String distributionId, String authorDisplayName, String comment) {
        AppPackageStore store = new AppPackageStore(this);
        AppPackage app = store.findFirstByPath(distributionId);
        if (app == null) {
            return;
        }

        Intent intent = CommentListActivity.createIntent(this, app);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntentCompat.getActivity(this, buildPackageKey(app).hashCode(), intent, PendingIntent.FLAG_ONE_SHOT, false);

        // a leading '#' marks a system sender
        if (authorDisplayName.startsWith("#")) {
            authorDisplayName = getString(R.string.push_say_system, authorDisplayName.substring(1));
        }

        NotificationCompat.Builder builder = NotificationFactory.newCommentBuilder(this)
                .setOngoing(false)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setOnlyAlertOnce(false)
                .setContentTitle(getString(R.string.push_comment_notification_for_admin, authorDisplayName))
                .setContentText(comment)
                .setTicker(getString(R.string.push_comment_notification_for_admin, authorDisplayName))
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent);

        if (app.getIcon() != null) {
            Bitmap iconBitmap = loadIconBitmap(app.getIcon());
            if (iconBitmap != null) {
                builder.setLargeIcon(iconBitmap);
            }
        }

        Notification notification = builder.build();

        notifier.withContext(distributionId).notify(notification);
    }
    /**
     * Applies the pushed title and release note to the stored Distribution found for the id, and
     * returns silently if there is no stored package or no distribution. It then sends the update
     * through notifyUpdate, which saves and notifies only if the package is already known.
     */
    private void updateDistribution(Context context, String distributionId, String distributionName, String message, AppPackage app) {
        // Set before anything else so that notifyUpdate's distribution-id check and the package
        // key see the pushed id.
        app.setDistributionId(distributionId);
        AppPackageStore store = new AppPackageStore(context);
        AppPackage originalApp = store.findFirstByPath(distributionId);
        if (originalApp == null) {
            return;
        }
        Distribution distribution = originalApp.getDistribution();
        if (distribution == null) {
            AppLogHub.warn("distribution was null");
            return;
        }
        distribution.setReleaseNote(message);
        distribution.setTitle(distributionName);
        // Converted to whole seconds, for example 1700000000123 ms becomes 1700000000.
        distribution.setUpdatedAt(System.currentTimeMillis() / 1000);
        distribution.set_application(app);
        // Passes the application read back from the distribution after set_application, together
        // with the modified distribution.
        notifyUpdate(context, distribution.getApplication(), distribution, distributionName, message);
    }
    /**
     * The app's message becomes the expanded text. A null oldApp means handlePackageUpdate saves
     * and notifies with no revision check.
     */
    private void showInvitationNotification(Context context, AppPackage app) {
        String title = context.getString(R.string.push_invite_title);
        String ticker = context.getString(R.string.push_invite_ticker, app.getName());
        String bigText = app.getMessage();

        handlePackageUpdate(context, null, app, null, title, ticker, bigText, android.R.drawable.stat_notify_sync);
    }
    /**
     * Returns without posting when the "notifications_updates" preference is off (it defaults to
     * on). The content text is the title and the content title is the app name.
     */
    private void showNotification(
            @Nullable AppPackage oldApp,
            @NonNull AppPackage newApp,
            @NonNull String title,
            String ticker,
            String bigText,
            int smallIcon,
            boolean isFirst,
            boolean withInstallAction,
            PendingIntent pendingIntent
    ) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);
        if (!preference.getBoolean("notifications_updates", true)) {
            return;
        }

        NotificationContext notifier = getNotifier(newApp);

        boolean vibrate = preference.getBoolean("notifications_updates_vibrate", true);
        // The ringtone preference is stored as a URI string and falls back to the system
        // notification sound URI.
        String ringtone = preference.getString("notifications_updates_ringtone", "content://settings/system/notification_sound");

        NotificationCompat.Builder builder = NotificationFactory.newUpdateBuilder(this)
                .setOngoing(false)
                .setAutoCancel(true)
                .setOnlyAlertOnce(false)
                .setContentTitle(newApp.getName())
                .setContentText(title)
                .setTicker(ticker)
                .setSmallIcon(smallIcon)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent)
                .setSound(Uri.parse(ringtone));
        // Worked cases: isFirst false with vibrate on gives DEFAULT_VIBRATE|DEFAULT_LIGHTS; with
        // vibrate off it gives DEFAULT_LIGHTS; isFirst true gives 0, leaving only the explicit
        // sound.
        int defaultFlag = 0;
        if (!isFirst) {
            if (vibrate) {
                defaultFlag |= Notification.DEFAULT_VIBRATE;
            }
            defaultFlag |= Notification.DEFAULT_LIGHTS;
        }
        builder.setDefaults(defaultFlag);

        if (newApp.getIcon() != null) {
            Bitmap iconBitmap = loadIconBitmap(newApp.getIcon());
            if (iconBitmap != null) {
                builder.setLargeIcon(iconBitmap);
            }
        }

        if (withInstallAction) {
            // The install button targets oldApp when present and uses request code key hash + 1,
            // separate from the tap intent at + 0.
            PendingIntent pendingInstall = oldApp != null ? createDetailPendingIntent(this, oldApp, true) : createDetailPendingIntent(this, newApp, true);
            builder.addAction(R.drawable.ic_action_download, getText(R.string.update_confirm), pendingInstall);
        }

        // The test is on title, not bigText. A non-empty title gives the expanded style with
        // bigText as the body and the title as summary; an empty title gives a plain notification.
        if (!TextUtils.isEmpty(title)) {
            NotificationCompat.BigTextStyle notificationStyle = new NotificationCompat.BigTextStyle(builder);
            notificationStyle.bigText(bigText);
            notificationStyle.setBigContentTitle(newApp.getName());
            notificationStyle.setSummaryText(title);
            Notification notification = notificationStyle.build();
            notifier.notify(notification);
        } else {
            Notification notification = builder.build();
            notifier.notify(notification);
        }
    }
    /**
     * Ignores updates for packages not already in the store, found by package name. It also
     * ignores them when the stored distribution id differs from the pushed one; TextUtils.equals
     * treats two nulls as a match. Otherwise the release message becomes the expanded text of the
     * update notification.
     */
    private void notifyUpdate(Context context, AppPackage mekeApp, Distribution distribution, String distributionName, String message) {
        AppPackageStore store = new AppPackageStore(context);
        AppPackage oldApp = store.findByPackageName(mekeApp.getPackageName());
        if (oldApp == null) {
            return;
        }
        if (!TextUtils.equals(oldApp.getDistributionId(), mekeApp.getDistributionId())) {
            return;
        }
        handlePackageUpdate(
                context,
                oldApp,
                mekeApp,
                distribution,
                context.getString(R.string.push_new_update_title),
                context.getString(R.string.push_new_update_ticker, distributionName),
                message,
                android.R.drawable.stat_notify_sync
        );
    }
    /**
     * All session clearing is delegated to SessionCleaner.
     */
    private void logout() {
        SessionCleaner.clear(this);
    }

    /**
     * Subscribes this device to the package's push topic: its key, encoded into a topic name. Firebase is there only
     * when FirebaseInitializer could initialise it; without it the package gets no topic.
     */
    public static void subscribe(Context context, AppPackage aPackage) {
        // Uri.encode escapes the key separators, for example "owner/com.example.app/d1" becomes
        // "owner%2Fcom.example.app%2Fd1". Subscription is asynchronous and a failure is only
        // logged.
        String topic = Uri.encode(buildPackageKey(aPackage));
        if (!FirebaseInitializer.isFirebaseAvailable()) {
            AppLogHub.warn("Firebase is unavailable, so %s is not subscribed", topic);
            return;
        }
        FirebaseMessaging.getInstance().subscribeToTopic(topic)
                .addOnFailureListener(e -> AppLogHub.warn(e, "cannot subscribe to %s", topic));
    }

    /**
     * Uses the package-key context, which covers the update, invitation, install and description
     * notifications.
     */
    public static void cancelPackageNotification(Context context, AppPackage aPackage) {
        NotificationContext notificationContext = createNotifier(context);
        notificationContext.withContext(buildPackageKey(aPackage)).cancel();
    }
    /**
     * Uses the distribution-id context, which covers the comment reply and admin comment
     * notifications.
     */
    public static void cancelDistributionNotification(Context context, String distributionId) {
        NotificationContext notificationContext = createNotifier(context);
        notificationContext.withContext(distributionId).cancel();
    }
    /**
     * Fills the intent according to the identity returned by getPackageKey. A BinaryLink supplies
     * the package name and owner extras, an InstallLink supplies the distribution id, and any
     * other kind throws, which a message path reports through onMessageReceived. Adding 1 to the
     * request code when withInstall is set keeps the tap intent and the install action as two
     * separate PendingIntents.
     */
    private static PendingIntent createDetailPendingIntent(Context context, AppPackage app, boolean withInstall) {
        Intent intent = new Intent(context, DetailActivity.class);
        PackageIdentity packageId = PackageIdentityKt.getPackageKey(app);
        if (packageId instanceof BinaryLink) {
            BinaryLink identity = (BinaryLink) packageId;
            intent.putExtra("appPackageName", identity.getBinary().getAppName());
            intent.putExtra("appAuthorId", identity.getBinary().getOwnerName());
            intent.putExtra("startInstall", withInstall);
        } else if (packageId instanceof InstallLink) {
            InstallLink installIdentifier = (InstallLink) packageId;
            intent.putExtra("appDistributionId", installIdentifier.getDistribution().getId());
            intent.putExtra("startInstall", withInstall);
        } else {
            throw new RuntimeException("not implemented yet");
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntentCompat.getActivity(context, buildPackageKey(app).hashCode() + (withInstall ? 1 : 0), intent, PendingIntent.FLAG_ONE_SHOT, false);
    }

    /**
     * Narrows the shared notifier to this package's key, so repeated calls for one package address
     * the same context.
     */
    private NotificationContext getNotifier(AppPackage aPackage) {
        return notifier.withContext(buildPackageKey(aPackage));
    }

    /**
     * Returns null for a null or empty icon. A leading "/" is treated as a server path, so
     * "/icons/a.png" becomes App.getBaseUrl() + "/icons/a.png"; anything else is used as a full
     * URL. Every Throwable from the download is swallowed and returns null.
     */
    private static Bitmap loadIconBitmap(String icon) {
        if (TextUtils.isEmpty(icon)) {
            return null;
        }
        String url;
        if (icon.startsWith("/")) {
            url = App.getBaseUrl() + icon;
        } else {
            url = icon;
        }
        try {
            return ImageLoader.downloadBitmap(url);
        } catch (Throwable e) {
            return null;
        }
    }

    private static String buildPackageKey(AppPackage app) {
        // Example: owner "owner", package "com.example.app" and distribution "d1" give
        // "owner/com.example.app/d1". A null distribution id is concatenated as "null".
        return app.getAppOwner().getName() + "/" + app.getPackageName() + "/" + app.getDistributionId();
    }

    /**
     * A "package" value that cannot be parsed stops processing for every type. Types that need the
     * package report and return when it is absent. Types that match no branch are ignored without
     * logging.
     */
    @WorkerThread
    public void handleRemoteMessage(@NonNull RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        String type = data.get("type");
        String packageJson = data.get("package");
        AppPackage app = null;
        if (packageJson != null) {
            app = MapJsonEncoder.fromJson(packageJson, AppPackage.class);
            if (app == null) {
                AppLogHub.logError("package of %s cannot be parsed as AppPackage at %s", type == null ? "null" : type, remoteMessage.getFrom());
                AppLogHub.report(new RuntimeException(packageJson));
                return;
            }
        }
        String googleMessageId = data.get("google.message_id");
        String dgMessageId = data.get("message_id");

        if ("invitation".equals(type)) {
            if (app == null) {
                AppLogHub.report(new RuntimeException(type + " notification was received but no app package is available"));
                return;
            }
            String recipientStr = data.get("recipient");
            String targetApp = app.getName();

            // An empty recipient shows the invitation to anyone. Otherwise it is shown only when a
            // signed-in user's user name equals the recipient, and dropped when nobody is signed
            // in.
            if (!TextUtils.isEmpty(recipientStr)) {
                AccountManager accountManager = AccountManager.getInstance(this);
                UserSession currentAccount = accountManager.getCurrentAccount();
                User user = currentAccount != null ? currentAccount.getUser() : null;
                if (user != null && TextUtils.equals(recipientStr, user.getUserName())) {
                    // the invitation is for the signed-in user
                } else {
                    return;
                }
            }

            showInvitationNotification(this, app);
        } else if ("update".equals(type)) {
            if (app == null) {
                AppLogHub.report(new RuntimeException(type + " notification was received but no app package is available"));
                return;
            }
            String distributionName = app.getName();
            String message = app.getMessage();
            // Passes no distribution, so the package is saved without distribution data.
            notifyUpdate(this, app, null, distributionName, message);
        } else if ("do-sync".equals(type)) {
            SyncPackageWorker.enqueue(this);
        } else if ("dev-install".equals(type) || "prevent-boot".equals(type)) {
            // nothing to do
        } else if ("logcat-oneshot".equals(type)) {
            String authorName = data.get("owner");
            String packageName = data.get("package_name");
            String distributionId = data.get("distribution_id");
            // Each logcat branch forwards the same three fields. "oneshot" uses the
            // per-distribution request, while begin and end pass true and false.
            ZenveVexClientService.sendLogcatRequestForDistribution(this, authorName, packageName, distributionId);
        } else if ("logcat-begin".equals(type)) {
            String authorName = data.get("owner");
            String packageName = data.get("package_name");
            String distributionId = data.get("distribution_id");
            ZenveVexClientService.sendLogcatRequest(this, authorName, packageName, distributionId, true);
        } else if ("logcat-end".equals(type)) {
            String authorName = data.get("owner");
            String packageName = data.get("package_name");
            String distributionId = data.get("distribution_id");
            ZenveVexClientService.sendLogcatRequest(this, authorName, packageName, distributionId, false);
        } else if ("message".equals(type)) {
            // nothing to do
        } else if ("login".equals(type)) {
            String token = data.get("token");
            if (!TextUtils.isEmpty(token)) {
                Intent loginIntent = LoginActivity.createTokenIntent(this, token).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // On Android P and later, a login notification is also posted and its id goes into
                // the intent. Its PendingIntent always uses request code 111, so each login push
                // reuses that slot.
                if (AndroidCompatKt.isAtLeastP()) {
                    NotificationContext notificationContext = notifier.withContext("remote-login");
                    loginIntent.putExtra("key.bgActivityLaunch", notificationContext.getId());

                    PendingIntent pendingLogin = PendingIntentCompat.getActivity(this, 111, loginIntent, PendingIntent.FLAG_ONE_SHOT, false);
                    Notification notification = NotificationFactory.newLoginBuilder(this)
                            .setOngoing(false)
                            .setAutoCancel(true)
                            .setOnlyAlertOnce(true)
                            .setContentText(getString(R.string.push_remote_login_content))
                            .setTicker(getString(R.string.push_remote_login_ticker))
                            .setSmallIcon(R.drawable.ic_stat_login)
                            .setWhen(System.currentTimeMillis())
                            .setContentIntent(pendingLogin)
                            .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                            .build();
                    notificationContext.notify(notification);
                }
                // Runs on every version once a token is present, whether or not the notification
                // was posted.
                startActivity(loginIntent);
            } else {
                AppLogHub.report(new RuntimeException("empty token has come through remote login push"));
            }
        } else if ("logout".equals(type)) {
            logout();
        } else if ("distribution-update".equals(type)) {
            if (app == null) {
                AppLogHub.report(new RuntimeException(type + " notification was received but no app package is available"));
                return;
            }
            String distributionId = data.get("distribution_id");
            String name = data.get("title");
            String message = data.get("release_note");
            // title and release_note come from the message data, not from the parsed package.
            updateDistribution(this, distributionId, name, message, app);
        } else if ("distribution-leave".equals(type)) {
            SyncPackageWorker.enqueue(this);
        } else if ("distribution-description".equals(type)) {
            String distributionId = data.get("distribution_id");
            String distributionName = data.get("title");
            String description = data.get("description");
            showDistributionDescriptionNotification(distributionId, distributionName, description);
        } else if ("distribution-new-comment".equals(type)) {
            String distributionId = data.get("distribution_id");
            // Only informs in-app listeners; no notification is shown.
            sendNewCommentBroadcast(this, distributionId);
        } else if ("distribution-new-comment-admin".equals(type)) {
            String distributionId = data.get("distribution_id");
            String authorDisplayName = data.get("from_name");
            String comment = data.get("summary");
            showNewCommentAdminNotification(distributionId, authorDisplayName, comment);
        } else if ("distribution-comment-reply".equals(type)) {
            String distributionId = data.get("distribution_id");
            String authorDisplayName = data.get("from_name");
            String comment = data.get("summary");
            showCommentReplyNotification(distributionId, authorDisplayName, comment);
        } else if ("distribution-comment-delete".equals(type)) {
            String distributionId = data.get("distribution_id");
            // Integer.parseInt throws on a missing or non-numeric comment_id, and
            // onMessageReceived catches and reports it.
            int commentId = Integer.parseInt(data.get("comment_id"));
            sendRemoveCommentBroadcast(this, distributionId, commentId);
        } else if ("distribution-install".equals(type)) {
            if (app == null) {
                AppLogHub.report(new RuntimeException(type + " notification was received but no app package is available"));
                return;
            }
            String distributionId = data.get("distribution_id");
            String passKey = data.get("distribution_pass_key");
            String userDisplayName = data.get("user_display_name");
            // Set before the notification so buildPackageKey and its request code use the pushed
            // distribution id.
            app.setDistributionId(distributionId);
            showDistributionInstallNotification(this, app, distributionId, passKey, userDisplayName);

            // Launches the same details screen at once, with the extras the notification carries.
            Intent intent = new Intent(this, DetailActivity.class);
            intent.putExtra("appDistributionId", distributionId);
            intent.putExtra("startInstall", true);
            if (!TextUtils.isEmpty(passKey)) {
                intent.putExtra("passKey", passKey);
            }
            if (userDisplayName != null) {
                intent.putExtra("userDisplayName", userDisplayName);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any message arrives, because a service's onCreate runs before it handles
        // messages.
        notifier = createNotifier(this);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Any Throwable is reported together with the message type and not rethrown, so one bad
        // message cannot end the service.
        try {
            handleRemoteMessage(remoteMessage);
        } catch (Throwable e) {
            Map<String, String> data = remoteMessage.getData();
            AppLogHub.reportWithMessage(e, "cannot process this notification. type = %s", data.get("type") != null ? data.get("type") : "null");
        }
    }

    @Override
    @WorkerThread
    public void onNewToken(@NonNull String token) {
        // Resets the stored token first, then queues the worker that sends device details to the
        // server.
        App.resetFcmToken(this);
        UpdateDeviceWorker.enqueue(this);
    }
}
