/*
 * Checks the app's shared Moshi instance against JSON shaped like server responses. One test reads
 * a distribution wrapped in ApiResponse and writes it back. Another maps error_type to ErrorType,
 * including values it does not know. A third shows that explicit nulls give way to defaults. The
 * app fixture is shared, and the null test edits it by exact text replacement. Robolectric
 * supplies the Android org.json classes used to inspect written output.
 */
package api.json

import com.squareup.moshi.Types
import com.zenvevex.api.entity.AppPackage
import com.zenvevex.api.entity.Distribution
import com.zenvevex.api.entity.ErrorResponse
import com.zenvevex.api.entity.ErrorType
import com.zenvevex.api.entity.RemoteFeatureFlag
import com.zenvevex.api.entity.v1.ApiResponse
import com.zenvevex.api.entity.v2.TestEntity2
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MoshiFactoryTest {
    /**
     * Every test builds its adapters from this one instance, so they exercise the adapters the app
     * registers.
     */
    private val moshi = MoshiFactory.INSTANCE.moshi

    /**
     * version_code and sdk_version are JSON strings, and sdk_abilities mixes case. Both cases are
     * asserted on read and on write.
     */
    private val app = """{"name":"Sample","user":{"name":"owner1"},"package_name":"com.example.sample","revision":3,
        "file":"/files/sample-3.apk","file_size":1024,"md5":"abc","icon":"/icons/sample.png","message":"first",
        "signature":"sha1","version_code":"12","version_name":"1.2","sdk_version":"24","target_sdk_version":34,
        "sdk_abilities":["capture","Replay_Capture"],"fingerprints":[],"lineages":[]}"""

    @Test
    fun readsAndWritesServerResponses() {
        // ApiResponse is generic, so the element type must be given as a parameterized type for
        // the adapter to pick Distribution.
        val type = Types.newParameterizedType(ApiResponse::class.java, Distribution::class.java)
        val adapter = moshi.adapter<ApiResponse<Distribution>>(type)
        val json = """{"results":{"access_key":"d1","title":"Beta","description":"desc","release_note":null,
            "updated_at":100,"application":$app,"display_name":"Guest","extension_type":null}}"""

        val distribution = adapter.fromJson(json)!!.results
        val pkg = distribution.application
        assertEquals("d1", distribution.accessKey)
        assertEquals("owner1", pkg.appOwner.name)
        // The string "12" is read into a Long field.
        assertEquals(12L, pkg.longVersionCode)
        assertEquals(24, pkg.minSdkVersion)
        // "capture" and "Replay_Capture" map to these flags despite the differing case.
        assertEquals(listOf(RemoteFeatureFlag.DeviceCapture, RemoteFeatureFlag.ReplayCapture), pkg.remoteFeatureFlags)

        // The value read is written back through the same adapter, and the output is parsed
        // independently of Moshi.
        val written = JSONObject(adapter.toJson(ApiResponse(distribution))).getJSONObject("results")
        assertEquals("Beta", written.getString("title"))
        val writtenApp = written.getJSONObject("application")
        assertEquals("com.example.sample", writtenApp.getString("package_name"))
        assertEquals("owner1", writtenApp.getJSONObject("user").getString("name"))
        // The version code goes back out as the string "12", as it came in.
        assertEquals("12", writtenApp.getString("version_code"))
        // The ability is written lower-cased even though it was read as "Replay_Capture".
        assertEquals("replay_capture", writtenApp.getJSONArray("sdk_abilities").getString(1))
    }

    @Test
    fun unknownErrorTypeAndMissingOneTakeUnknown() {
        val adapter = moshi.adapter(ErrorResponse::class.java)
        // The wire value "unauthorized" maps to UNAUTHORIZED_REQUEST.
        val known = adapter.fromJson("""{"message":"bad","error_type":"unauthorized"}""")!!
        assertEquals(ErrorType.UNAUTHORIZED_REQUEST, known.errorType)
        // An unknown value and a missing key both give UNKNOWN instead of a parse failure.
        assertEquals(ErrorType.UNKNOWN, adapter.fromJson("""{"message":"bad","error_type":"new_kind"}""")!!.errorType)
        assertEquals(ErrorType.UNKNOWN, adapter.fromJson("""{"message":"bad"}""")!!.errorType)
    }

    @Test
    fun nullFieldsTakeTheirDefaults() {
        // The replacements match the fixture's exact text. If that text changes, nothing is
        // replaced and the asserts below fail.
        val pkg = moshi.adapter(AppPackage::class.java).fromJson(
            app.replace("\"file_size\":1024", "\"file_size\":null").replace("\"sdk_abilities\":[\"capture\",\"Replay_Capture\"]", "\"sdk_abilities\":null"))!!
        // A null file_size becomes 0.
        assertEquals(0L, pkg.packageSize)
        assertEquals(emptyList<RemoteFeatureFlag>(), pkg.remoteFeatureFlags)

        // Every field is an explicit null, so each default is tested against null rather than
        // against an absent key.
        val entity = moshi.adapter(TestEntity2::class.java).fromJson("""{"stringWithDefault":null,"intWithDefault":null,
            "longWithDefault":null,"stringWithDefaultOfUnset":null,"doubleWithDefaultOfUnset":null,
            "booleanWithDefaultOfUnset":null,"listWithDefaultOfUnset":null,"customAdapter":null}""")!!
        // Fields with declared defaults keep them when given null.
        assertEquals("default", entity.stringWithDefault)
        assertEquals(123, entity.intWithDefault)
        assertEquals(2147483648L, entity.longWithDefault)
        // The "OfUnset" fields fall back to their type's zero value: "", 0.0, false and an empty
        // list.
        assertEquals("", entity.stringWithDefaultOfUnset)
        assertEquals(0.0, entity.doubleWithDefaultOfUnset, 0.0)
        assertEquals(false, entity.booleanWithDefaultOfUnset)
        assertEquals(emptyList<Byte>(), entity.listWithDefaultOfUnset)
        // customAdapter is null here, yet data still carries this fixed time.
        assertEquals(1672498800000L, entity.data.time)
    }
}
