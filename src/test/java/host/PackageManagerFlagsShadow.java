/*
 * Shadow of ApplicationPackageManager that answers getProviderInfo calls made with
 * ComponentInfoFlags from API 33 on: it reads the flags' long value, narrows it to int, and
 * delegates to the int-flag overload.
 */
package host;

import android.app.ApplicationPackageManager;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/** Robolectric answers getProviderInfo only with int flags; API 33's ComponentInfoFlags form (MetadataProvider's) gets the same answer. */
@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class PackageManagerFlagsShadow extends ShadowApplicationPackageManager {
    /**
     * minSdk = 33 restricts this shadow to SDK levels that have the ComponentInfoFlags overload.
     */
    @Implementation(minSdk = 33)
    protected ProviderInfo getProviderInfo(ComponentName component, PackageManager.ComponentInfoFlags flags)
            throws PackageManager.NameNotFoundException {
        // getValue() returns a long, and the int overload is the one
        // ShadowApplicationPackageManager implements.
        return getProviderInfo(component, (int) flags.getValue());
    }
}
