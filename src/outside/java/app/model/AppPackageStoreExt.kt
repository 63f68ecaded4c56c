package app.model

import androidx.core.os.CancellationSignal
import app.database.provider.ProviderContract
import app.extensions.queryCount
import app.logging.ErrorLogger
import com.zenvevex.api.entity.AppPackage
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Each collection runs a fresh query; a null or empty cursor completes without emitting.
 */
fun AppPackageStore.findSequenceOfInstalled(): Flow<AppPackage> = flow {
    val cancellationSignal = CancellationSignal()
    try {
        mResolver.queryCount(
            ProviderContract.installedUri,
            cancellationSignal = cancellationSignal,
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                // Emit suspends for every row, so the cursor stays open until the collector
                // consumes each package.
                emit(AppPackageStore.buildAppPackageFromCursor(cursor))
            }
        }
    } catch (e: Throwable) {
        // Failures cancel the pending query and are reported instead of propagated.
        if (!cancellationSignal.isCanceled) {
            cancellationSignal.cancel()
        }
        ErrorLogger.log(e)
    }
}
