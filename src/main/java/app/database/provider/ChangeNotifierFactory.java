/*
 * Implements ChangeNotifierProvider by creating a new BatchingUriNotifier on every call. The
 * ContentResolver is null-checked once at construction and shared by every notifier it creates.
 */
package app.database.provider;

import kotlin.jvm.internal.Intrinsics;

import android.content.ContentResolver;


public final class ChangeNotifierFactory implements ChangeNotifierProvider {
    private final ContentResolver contentResolver;

    public ChangeNotifierFactory(ContentResolver contentResolver) {
        Intrinsics.checkNotNullParameter(contentResolver, "contentResolver");
        this.contentResolver = contentResolver;
    }

    @Override // app.database.provider.ChangeNotifierProvider
    public UriNotifier createNotifier() {
        return new BatchingUriNotifier(this.contentResolver);
    }
}
