package com.zenvevex.report

import android.content.Context
import app.core.awaitForReporter
import app.deploy.SdkInstance
import app.terms.DeviceCaptureApi
import app.terms.MapJsonEncoder
import app.terms.ServiceRegistry
import com.zenvevex.api.entity.v2.CreateSnapshotDevicesRequest
import com.zenvevex.service.report.ReportJob
import com.zenvevex.service.report.ReportWorker
import http.auth.RequestContext
import java.util.Date
import java.util.UUID

/**
 * Posts the device states an SDK client app wrote through DeviceStatesProvider for one of its captures: the build
 * environment, the runtime extras and the SDK's device states, each a JSON object.
 */
class DeviceStatesReportWorker(context: Context, job: ReportJob) : ReportWorker(context, job) {
    companion object {
        @JvmStatic
        fun prepareJob(
            captureId: UUID,
            captureAt: Long?,
            buildEnvironment: String?,
            runtimeExtras: String?,
            deviceStates: String?,
        ): ReportJob = ReportJob(DeviceStatesReportWorker::class.java).apply {
            putArgument("k.ci", captureId.toString())
            putArgument("k.ca", captureAt)
            putArgument("k.be", buildEnvironment)
            putArgument("k.re", runtimeExtras)
            putArgument("k.ds", deviceStates)
        }

        /** The JSON object as a map; empty when there is none or it does not read as an object. */
        @Suppress("UNCHECKED_CAST")
        private fun objectOf(json: String?): Map<String, Any> =
            json?.let { runCatching { MapJsonEncoder.fromJson(it, Map::class.java) }.getOrNull() as? Map<String, Any> }
                ?: emptyMap()
    }

    override suspend fun doWork(): Boolean {
        val request = CreateSnapshotDevicesRequest(
            eventAt = Date(getLong("k.ca") ?: System.currentTimeMillis()),
            eventToken = getRequired("k.ci"),
            buildEnvironment = objectOf(getOptional("k.be")).mapValues { it.value.toString() },
            runtimeExtras = objectOf(getOptional("k.re")).mapValues { it.value.toString() },
            sdkDeviceStates = objectOf(getOptional("k.ds")),
        )
        val deviceToken = SdkInstance.create(context).instanceId
        val call = ServiceRegistry.get(DeviceCaptureApi::class.java).createSnapshotDevices(deviceToken, request, RequestContext("<legacy>"))
        return call.awaitForReporter() != null
    }
}
