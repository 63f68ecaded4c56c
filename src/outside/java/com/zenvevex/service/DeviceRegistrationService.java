/*
 * Registers the device with the backend through DeviceApi, adding an instance ID obtained from
 * FirebaseInstanceId when one is available. onHandleIntent asks for the ID, and both the success
 * and failure listeners call registerDevice. A 2xx reply ends the work, and an error in its body
 * sets a registration error flag. Any other code, or an IOException, schedules a new attempt by
 * alarm with a doubled delay stored in the alarm intent.
 */
package com.zenvevex.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.zenvevex.App;
import com.zenvevex.R;
import com.zenvevex.api.entity.ApiResponse;
import com.zenvevex.helper.ApiCallResult;
import com.zenvevex.rest.ApiServiceFactory;
import com.zenvevex.rest.DeviceApi;
import com.zenvevex.util.service.ServiceLauncher;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.Executor;

import timber.log.Timber;

public class DeviceRegistrationService extends NotifyingIntentService {

    /**
     * Runs listeners inline on whichever thread completes the task, or at once if the task has
     * already completed.
     */
    private static final Executor directExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            command.run();
        }
    };

    public DeviceRegistrationService() {
        super("DeviceRegistration");
    }

    public static void enqueue(Context context) {
        ServiceLauncher.launch(context, createIntent(context));
    }

    private static Intent createIntent(Context context) {
        Intent intent = new Intent(context, DeviceRegistrationService.class);
        intent.setAction("com.zenvevex.action.DeviceRegistration");
        return intent;
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        Task<InstanceIdResult> instanceIdResult = FirebaseInstanceId.k().b();

        instanceIdResult.addOnSuccessListener(directExecutor, new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                String instanceId = instanceIdResult.a();

                // An ID equal to "BLACKLISTED", in any case, is sent as null, just as when the
                // lookup fails.
                if ("BLACKLISTED".equals(instanceId.toUpperCase(Locale.US))) {
                    registerDevice(intent, null);
                    return;
                }

                registerDevice(intent, instanceId);
            }
        });

        instanceIdResult.addOnFailureListener(directExecutor, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Timber.b(e, "Could not retrieve InstanceID");
                registerDevice(intent, null);
            }
        });
    }

    private void registerDevice(Intent intent, String instanceId) {
        String deviceId = App.getDeviceId(this);
        int realUserId = ((App) getApplication()).getRealUserId();

        DeviceApi api = ApiServiceFactory.create(DeviceApi.class);

        try {
            // The OS string looks like "9 (android-28)", and the device string is manufacturer and
            // model joined by a space.
            ApiCallResult result = ApiCallResult.from(api.register(deviceId, instanceId,
                    "Android",
                    String.format(Locale.US, "%s (android-%d)", Build.VERSION.RELEASE, Build.VERSION.SDK_INT),
                    String.format(Locale.US, "%s %s", Build.MANUFACTURER, Build.MODEL),
                    realUserId)
                    .c());

            int httpCode = result.getCode();
            if (200 <= httpCode && httpCode < 300) {
                // A 2xx reply that carries an error is recorded but not retried.
                if (result.getError() != null) {
                    App.setRegistrationError(this, true);
                    return;
                }

                ApiResponse response = result.getResponse();
                if (response != null) {
                    response.getResults();
                }
                return;
            }

            // Thrown so that non-2xx codes take the same backoff path as network errors.
            throw new IOException("Unexpected HTTP response code " + httpCode); // retry
        } catch (IOException e) {
            // The first retry waits 1000 ms, and each alarm intent carries double the current
            // delay, e.g. 1000 then 2000 then 4000.
            long defaultBackoffDelayInMs = 1000L;
            long backoffDelayInMs = defaultBackoffDelayInMs;
            if (intent != null) {
                backoffDelayInMs = intent.getLongExtra("com.zenvevex.backoffDelayInMs", defaultBackoffDelayInMs);
            }

            long scheduledAt = SystemClock.elapsedRealtime() + backoffDelayInMs;

            Intent alarmIntent = createIntent(this);
            alarmIntent.putExtra("com.zenvevex.backoffDelayInMs", backoffDelayInMs * 2);

            PendingIntent operation = ServiceLauncher.getPendingService(this, 0, alarmIntent, 0);
            AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // ELAPSED_REALTIME alarms do not wake a sleeping device; they fire after it wakes.
            am.set(AlarmManager.ELAPSED_REALTIME, scheduledAt, operation);
        } catch (Exception e) {
            Timber.a(e, "unexpected error happened");
        }
    }

    @Override
    public int getIconResId() {
        return R.drawable.ic_get_app;
    }

    @Override
    public int getNotificationId() {
        return 1230;
    }

    @Override
    public CharSequence getNotificationTitle() {
        return "Registering Device";
    }
}
