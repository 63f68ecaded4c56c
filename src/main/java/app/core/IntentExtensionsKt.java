/*
 * Points a validated https VIEW intent at the browser that BrowserLauncher.findBrowser picks, and
 * returns that same intent object.
 */
package app.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

import java.util.Objects;

public final class IntentExtensionsKt {
  public static Intent withBrowserComponent(Intent intent, Context context) {
    Intrinsics.checkNotNullParameter(intent, "<this>");
    Intrinsics.checkNotNullParameter(context, "context");
    if (!Objects.equals(intent.getAction(), Intent.ACTION_VIEW)) {
      throw new IllegalStateException(intent.getAction() + " is not allowed");
    }
    if (!Objects.equals(intent.getData() != null ? intent.getData().getScheme() : null, "https")) {
      throw new IllegalStateException(intent.getData() + " is not supported to open");
    }
    ComponentName component = BrowserLauncher.INSTANCE.findBrowser(context);
    if (component == null) {
      // With no browser found, the intent comes back unchanged, so the system resolves it the
      // usual way.
      return intent;
    }
    // Unlike openInBrowser, this changes the caller's intent in place and leaves any selector set.
    intent.setPackage(null);
    intent.setComponent(component);
    return intent;
  }

}
