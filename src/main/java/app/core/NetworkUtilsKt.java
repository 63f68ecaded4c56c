/*
 * Reports whether the device has a network usable for internet access. On API 23 and later it
 * scans the capabilities of every network. It requires one that both offers internet and has been
 * validated. On older releases it only checks that the active network is connected. It reads raw
 * SDK_INT, not AndroidVersions.SDK_LEVEL.
 */
package app.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import androidx.core.content.ContextCompat;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;

public final class NetworkUtilsKt {
  public static boolean hasInternetConnection(Context context) {
    Intrinsics.checkNotNullParameter(context, "<this>");

    ConnectivityManager connectivity = ContextCompat.getSystemService(context, ConnectivityManager.class);
    // Without a ConnectivityManager service the device is reported as offline.
    if (connectivity == null) return false;

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      var allNetworks = connectivity.getAllNetworks();
      Intrinsics.checkNotNullExpressionValue(allNetworks, "getAllNetworks(...)");

      Collection allCapabilities = new ArrayList();

      for (var network : allNetworks) {
        NetworkCapabilities capabilities = connectivity.getNetworkCapabilities(network);
        // Networks whose capabilities come back null, for example ones that went away during the
        // scan, are skipped.
        if (capabilities != null) allCapabilities.add(capabilities);
      }

      if (allCapabilities.isEmpty()) return false;

      for (var element : (Iterable) allCapabilities) {
        var capabilities = (NetworkCapabilities) element;
        // Both flags are needed because INTERNET alone is also set on networks that have not
        // passed validation, such as a captive portal.
        if (capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
          return true;
        }
      }

      return false;
    }
    else {
      NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
      return networkInfo != null && networkInfo.isConnected();
    }
  }
}
