/*
 * Builds and starts a launch intent for an installed package, preferring the TV launcher entry on
 * television devices. getLaunchIntent falls back to the ordinary launcher intent. It returns null
 * when there is none or when the intent targets the system resolver activity. launchApp shows a
 * "cannot launch" toast in those cases and when startActivity throws.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.zenvevex.R;

import app.extensions.ContextExtensionsKt;

public final class LeanbackLauncher {
    public static Intent getLaunchIntent(Context context, String packageName) {
        Intent intent = null;

        // The leanback lookup is tried only on TVs. Any throwable is swallowed so that the
        // ordinary lookup below still runs.
        if (ContextExtensionsKt.isTelevision(context)) {
            try {
                intent = context.getPackageManager()
                        .getLeanbackLaunchIntentForPackage(packageName);
            } catch (Throwable e) {
                // ignore this
            }
        }

        if (intent == null) {
            intent = context.getPackageManager()
                    .getLaunchIntentForPackage(packageName);
        }

        // An intent aimed at the system chooser activity is treated as having no single launchable
        // activity.
        if (intent != null
                && "com.android.internal.app.ResolverActivity".equals(intent.getComponent().getClassName())) {
            return null;
        }

        return intent;
    }

    public static void launchApp(Context context, String packageName) {
        Intent intent = getLaunchIntent(context, packageName);

        if (intent == null) {
            // the app does not have any activities for LAUNCHER
            Toast.makeText(context, context.getString(R.string.message_cannot_launch),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            // NEW_TASK is required because the context may not be an activity. Any
            // RuntimeException from the start produces the same toast.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (RuntimeException e) {
            Toast.makeText(context, context.getString(R.string.message_cannot_launch),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
