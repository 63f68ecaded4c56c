/*
 * Declares a deprecated abstract holder with a weakly keyed static instance set and two deprecated
 * callback interfaces extending Play services connection callbacks.
 */
package app.exceptions;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

@Deprecated
public abstract class ApiHelper
{
    private static final Set instances = Collections.newSetFromMap(new WeakHashMap<>());

    @Deprecated
    public interface ClientCallbacks extends com.google.android.gms.common.api.internal.ConnectionCallbacks
    {
    }

    @Deprecated
    public interface LifecycleCallbacks extends com.google.android.gms.common.api.internal.OnConnectionFailedListener
    {
    }
}
