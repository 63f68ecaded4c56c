/*
 * Finds an installed web browser and opens https links explicitly in it. findBrowser resolves the
 * default VIEW handler for a fixed set of probe https URIs. It then keeps the first result whose
 * package is not excluded. openInBrowser validates the caller's intent, copies it and pins the
 * copy to that component. If no browser resolves or the launch fails, it logs, shows a toast and
 * returns false instead of throwing. The static methods reach findBrowser through the INSTANCE
 * singleton.
 */
package app.core;

import app.android.PackageManagerKt;

import app.collections.IterableUtils;

import app.extensions.ContextExtensionsKt;

import logging.AppLogHub;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Toast;

import com.zenvevex.R;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

public final class BrowserLauncher {
  /**
   * Each probe URI is resolved on its own, so the order of this list sets which resolution
   * findBrowser tries first.
   */
  private static final List<Intent> browserIntents = CollectionsKt.listOf(
      new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://example.com")),
      new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://8.8.8.8")),
      new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://distribution.example")));

  /**
   * Package-name prefixes to skip: any resolved activity whose package starts with one of these is
   * not treated as a browser, including this app itself.
   */
  private static final String[] excludedPackages = {
      "com.google.android.tv.frameworkpackagestubs",
      "com.zenvevex"
  };

  private BrowserLauncher() {
  }

  private static ComponentName filterComponent(ResolveInfo info) {
    Intrinsics.checkNotNullParameter(info, "info");
    final String packageName = info.activityInfo.packageName;
    for (String entry : excludedPackages) {
      Intrinsics.checkNotNull(packageName);
      // The match is a case-sensitive prefix test, so a package like "com.zenvevex.beta" is
      // skipped too. Returning null makes this resolution drop out.
      if (StringsKt.startsWith(packageName, entry, false)) return null;
    }
    return new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
  }

  public boolean hasBrowser(Context context) {
    Intrinsics.checkNotNullParameter(context, "context");
    return findBrowser(context) != null;
  }

  public ComponentName findBrowser(Context context) {
    Intrinsics.checkNotNullParameter(context, "context");
    Iterable<Intent> intents = browserIntents;
    Collection<ResolveInfo> destination = new ArrayList<>();

    for (Intent intent : intents) {
      PackageManager packageManager = context.getPackageManager();
      Intrinsics.checkNotNullExpressionValue(packageManager, "getPackageManager(...)");
      ResolveInfo info = PackageManagerKt.resolveActivityCompat(packageManager, intent,
          PackageManager.MATCH_DEFAULT_ONLY);
      // Probes with no default handler are dropped, so destination holds at most three
      // resolutions, in probe order.
      if (info != null) destination.add(info);
    }

    // filterComponent maps excluded packages to null, so the first resolution from a package that
    // is not excluded supplies the component. hasBrowser relies on a null result here.
    return IterableUtils.firstNonNull(destination, BrowserLauncher::filterComponent);
  }

  public static boolean openInBrowser(Context context, Intent intent, boolean referClose) {
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(intent, "intent");
    final String action = intent.getAction();
    // Only ACTION_VIEW is accepted. Any other action, null included, throws before a browser is
    // looked up.
    if (!Objects.equals(action, Intent.ACTION_VIEW)) {
      throw new IllegalStateException(intent.getAction() + " is not allowed");
    }
    // The scheme must equal "https" exactly, so http, another scheme or a missing data URI all
    // throw IllegalStateException.
    if (!Objects.equals(intent.getData() != null ? intent.getData().getScheme() : null, "https")) {
      throw new IllegalStateException(intent.getData() + " is not supported to open");
    }
    final BrowserLauncher browserLauncher = BrowserLauncher.INSTANCE;
    ComponentName component = browserLauncher.findBrowser(context);
    if (component == null) {
      ActivityNotFoundException e = new ActivityNotFoundException("cannot resolve a browser component");
      e.fillInStackTrace();
      AppLogHub.Companion.recordError(e, "this device may not have a browser?");
      Toast.makeText(context, R.string.message_no_browser, Toast.LENGTH_SHORT).show();
      return false;
    }
    // Works on a copy so the caller's intent keeps its own selector, package and component.
    intent = new Intent(intent);
    // Clearing the selector and the package leaves the explicit component as the only target.
    intent.setSelector(null);
    intent.setPackage(null);
    intent.setComponent(component);
    // NEW_TASK is added when the caller asks for it, or when the context has no activity behind
    // it, because starting an activity from a non-activity context needs that flag.
    if (referClose || ContextExtensionsKt.findActivity(context) == null) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    try {
      context.startActivity(intent);
      return true;
    }
    catch (ActivityNotFoundException e) {
      AppLogHub.Companion.recordWarning(e, "cannot resolve an activity (write this just in case)");
      Toast.makeText(context, R.string.message_no_browser, Toast.LENGTH_SHORT).show();
      return false;
    }
  }

  public static boolean openInBrowser$default(Context context,
      Intent intent, boolean z, int i, Object obj) {
    // Default-argument bridge: bit 4 in the mask means referClose was not passed, so it becomes
    // false. obj is ignored.
    if ((i & 4) != 0) {
      z = false;
    }
    return openInBrowser(context, intent, z);
  }

  /**
   * Shared instance used by openInBrowser and IntentExtensionsKt; the constructor is private.
   */
  public static final BrowserLauncher INSTANCE = new BrowserLauncher();
}
