package download

import android.content.Context
import androidx.work.WorkerParameters
import com.zenvevex.worker.ReportProcessWorker

/**
 * Runs what a request of the retired OfferReportJobWorker stood for: the report jobs it offered wait in the report
 * queue, so the queue is processed.
 */
object DownloadWorkRunner {
    @Suppress("UNUSED_PARAMETER")
    suspend fun run(context: Context, params: WorkerParameters) = ReportProcessWorker.enqueue(context)
}
