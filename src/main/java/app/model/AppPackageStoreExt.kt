/*
 * Streams installed app packages as a cold flow: each collection runs one content-provider query
 * and emits one AppPackage per cursor row, built by AppPackageStore.fromCursor.
 */
package app.model

import androidx.core.os.CancellationSignal
import app.database.provider.ProviderContract
import app.extensions.ContentResolverExtensionsKt
import logging.AppLogHub
import com.zenvevex.api.entity.AppPackage
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

fun AppPackageStore.findSequenceOfInstalled(): Flow<AppPackage> = flow {
    val cancellationSignal = CancellationSignal()
    try {
        ContentResolverExtensionsKt.queryCursor(
            resolver, ProviderContract.installedUri, null, null, null, null, cancellationSignal,
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                // emit suspends until the collector handles the row, so the cursor stays open for
                // the whole collection and use closes it on success or failure.
                emit(AppPackageStore.fromCursor(cursor))
            }
        }
    } catch (e: Throwable) {
        // Failures cancel the pending query and are reported instead of propagated; a cancellation,
        // such as the collector's own, is propagated.
        if (!cancellationSignal.isCanceled) {
            cancellationSignal.cancel()
        }
        if (e is CancellationException) throw e
        // The flow then completes normally, so a collector may receive only some rows without
        // seeing any error.
        AppLogHub.log(e)
    }
}
