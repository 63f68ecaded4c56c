/*
 * Contract for reporting changed URIs in three categories, with flush sending whatever
 * notifications are pending.
 */
package app.database.provider;

import android.net.Uri;

public interface UriNotifier {
    void flush();

    void notifyDistributionChanged(Uri... uris);

    void notifyAuthorChanged(Uri... uris);

    void notifyPackageChanged(Uri... uris);
}
