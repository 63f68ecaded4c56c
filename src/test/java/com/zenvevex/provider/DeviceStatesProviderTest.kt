/*
 * Checks that a row inserted through the content resolver at DeviceStatesProvider's capture URI is
 * posted as a device_states request for that capture. The JSON strings in the ContentValues are
 * expected back as parsed maps, and the capture UUID as the request's event_token.
 */
package com.zenvevex.provider

import android.content.ContentValues
import com.zenvevex.App
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.StandInSession
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class DeviceStatesProviderTest {
    private val session = StandInSession("bob@example.com", "bob-pass")

    @After
    fun close() = session.close()

    @Test
    fun deviceStatesAnSdkClientInsertsReachTheServerForItsCapture() {
        val captureId = UUID.randomUUID()
        val values = ContentValues().apply {
            put("ak.event-at", 1717300000000L)
            put("ak.build-environment", """{"flavor":"beta"}""")
            put("ak.runtime-extras", """{"screen":"main"}""")
            put("ak.sdk-device-states", """{"battery":0.5}""")
        }

        // getCaptureUri carries the capture id in the URI; the values themselves hold no id.
        App.instance.contentResolver.insert(DeviceStatesProvider.getCaptureUri(captureId), values)

        // The cast is unchecked because the posted record's request is read as an untyped map.
        @Suppress("UNCHECKED_CAST")
        val request = session.awaitPosted { it["kind"] == "device_states" }["request"] as Map<String, Any?>
        assertEquals(captureId.toString(), request["event_token"])
        assertEquals(mapOf("flavor" to "beta"), request["build_environment"])
        assertEquals(mapOf("battery" to 0.5), request["sdk_device_states"])
    }
}
