/*
 * Gets an install referrer string from one of two sources and, if ReferrerFormat accepts it, saves
 * it with InstallReferrerStore for deferred processing. When a bundled META-INF properties
 * resource exists and the single semaphore permit can be taken, connect() uses the first line of
 * that resource. Otherwise it passes itself to client.d, and a(int) later reads client.b().a()
 * when the code is 0. Nothing releases the one-permit semaphore, so at most one referrer is
 * handled per instance, and a(int) always ends with disconnectClient.
 */
package app.imagecache;

import android.content.Context;
import android.os.RemoteException;

import app.preference.InstallReferrerStore;
import app.referrer.ReferrerFormat;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.Semaphore;

public final class InstallReferrerFetcher implements f2.c_2 {
    private final Context context;
    private final f2.a_2 client;
    private final Semaphore referrerLock;

    public InstallReferrerFetcher(Context context) {
        g7.l_2.f(context, "context");
        // The application context is kept instead of the one passed in, so a short-lived context
        // is not retained.
        Context applicationContext = context.getApplicationContext();
        g7.l_2.e(applicationContext, "getApplicationContext(...)");
        this.context = applicationContext;
        // One fair permit acts as a once-only gate.
        this.referrerLock = new Semaphore(1, true);
        this.client = f2.a_2.c(context).a();
    }

    private final void disconnectClient() {
        try {
            // Any Throwable from client.a() is swallowed, so calls from a(int) and b() never
            // throw.
            client.a();
        } catch (Throwable e) {
        }
    }

    private final void readMetadataFile() {
        try {
            ClassLoader classLoader = InstallReferrerFetcher.class.getClassLoader();
            if (classLoader == null) {
                return;
            }
            InputStream inputStream = classLoader.getResourceAsStream("META-INF/ZENVEVEX.PROPERTIES");
            if (inputStream == null) {
                return;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            try {
                // Only the first line of the resource is used as the referrer.
                String readLine = reader.readLine();
                g7.l_2.c(readLine);
                handleReferrer(readLine, true);
            } catch (Throwable e) {
                c7.c_2.a(reader, e);
                // The error is rethrown so the outer catch handles it; readMetadataFile itself
                // never throws.
                throw e;
            }
            c7.c_2.a(reader, null);
        } catch (Throwable e) {
            a8.a_2.a.u(e, "Failed to read METADATA");
        }
    }

    private final void handleReferrer(final String str, boolean z) {
        // tryAcquire runs even when z is true. On the resource path the permit is already held
        // from isReadAllowed, so only z lets the call through. On the client path the first call
        // takes the permit and every later call is skipped.
        if (this.referrerLock.tryAcquire() || z) {
            a8.a_2.a.k("Received install referrer: " + str);
            // An invalid string is dropped without saving, and the permit stays taken, so no later
            // referrer is tried on this instance.
            if (!ReferrerFormat.INSTANCE.isValid(str)) {
                a8.a_2.a.s("Invalid referrer format, skipping: " + str);
                return;
            }
            try {
                new InstallReferrerStore(this.context).saveReferrer(str);
                a8.a_2.a.k("Install referrer saved for deferred processing");
            } catch (Throwable t) {
                // Storage failures are caught, so callers never see them.
                a8.a_2.a.u(t, "Failed to save pending install referrer");
            }
        }
    }

    @Override // f2.c_2
    public void a(int responseCode) {
        // Maps codes -1 to 4 to text. For example, 0 gives "Connected!" and 7 gives "This is a
        // dead flow: 7".
        a8.a_2.a.a(responseCode != -1 ? responseCode != 0 ? responseCode != 1 ? responseCode != 2 ? responseCode != 3 ? responseCode != 4 ? "This is a dead flow: " + responseCode : "This APK does not have permission or has been revoked" : "wtf :shrug:" : "The current Play Store app doesn't exist or doesn't support this API" : "Connection could not be established :shrug" : "Connected!" : "PlayStore might be upgraded in background");
        try {
            // Only code 0 reads the referrer; every other code goes straight to the finally block.
            if (responseCode == 0) {
                try {
                    String referrer = this.client.b().a();
                    if (referrer == null) {
                        // A null referrer returns early, and the finally block still disconnects.
                        return;
                    }
                    handleReferrer(referrer, false);
                } catch (RemoteException e) {
                    a8.a_2.a.c(e, "could not get a referrer from a service");
                } catch (Throwable th) {
                    a8.a_2.a.u(th, "something happened while handling connection status");
                }
            }
        } finally {
            disconnectClient();
        }
    }

    @Override // f2.c_2
    public void b() {
        disconnectClient();
    }

    public final void connect() {
        try {
            // When isReadAllowed returns true it has already taken the permit, which
            // readMetadataFile relies on.
            if (isReadAllowed()) {
                readMetadataFile();
            } else {
                this.client.d(this);
            }
        } catch (SecurityException e) {
            // SecurityException and every other Throwable are caught here, so connect() never
            // throws.
            a8.a_2.a.c(e, "could not connect to a referrer client");
        } catch (Throwable th) {
            a8.a_2.a.e(th);
        }
    }

    private final boolean isReadAllowed() {
        ClassLoader classLoader = InstallReferrerFetcher.class.getClassLoader();
        Object obj = classLoader != null ? classLoader.getResource("META-INF/ZENVEVEX.PROPERTIES") : null;
        // Because of the short-circuit, the permit is taken only when the resource exists. If the
        // resource exists but the permit is gone, the client path runs and handleReferrer also
        // finds no permit.
        return obj != null && this.referrerLock.tryAcquire();
    }
}
