/*
 * Binds ZenveVexClientService in-process and drives its AIDL interface as an SDK client would.
 * bind() installs alice's Notes and an unknown package, syncs, maps uid 10001 to Notes and uid
 * 10002 to the unknown package, and obtains the service interface. boot() sets the calling uid
 * before each boot call, and the callback collects every event the service sends back. The tests
 * check the init answer, custom logs and crash reports posted together with the callback's logcat,
 * the start of DetailActivity on openAppDetail, and the refusal cases.
 */
package com.zenvevex.service

import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Bundle
import androidx.core.os.bundleOf
import com.zenvevex.App
import com.zenvevex.activity.DetailActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testing.StandInSession
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBinder
import testing.syncPackages

/** An SDK client app (com.example.notes, alice's) binds the service, boots and sends its events. */
@RunWith(RobolectricTestRunner::class)
class ZenveVexClientServiceTest {
    private val session = StandInSession("alice@example.com", "alice-pass")
    private val notes = "com.example.notes"
    /**
     * Every onResult call is appended in order, and tests look events up by name.
     */
    private val events = mutableListOf<Pair<String, Bundle?>>()
    private lateinit var service: IZenveVexSdkService

    /** The client's callback; it answers a one-shot logcat request at once, as the SDK does. */
    private val callback = object : IZenveVexSdkServiceCallback.Stub() {
        override fun onResult(event: String, payload: Bundle?) {
            events += event to payload
            // The logcat reply is sent from inside onResult, for the same package, as a
            // one-element list under log.
            if (event == "oneshotLogcat") service.sendEvent(notes, "sendLogcat", bundleOf("log" to arrayListOf("E/Notes: boom")))
        }
    }

    @After
    fun close() = session.close()

    @Before
    fun bind() {
        session.installFromStandIn(notes, "alice", 2)
        // com.example.unknown is on the device but not in alice's store, which the refusal test
        // needs.
        shadowOf(App.instance.packageManager).installPackage(PackageInfo().apply { packageName = "com.example.unknown" })
        syncPackages()
        // The refusal test relies on uid 10002 owning only com.example.unknown, not Notes.
        shadowOf(App.instance.packageManager).setPackagesForUid(10001, notes)
        shadowOf(App.instance.packageManager).setPackagesForUid(10002, "com.example.unknown")
        val binder = Robolectric.buildService(ZenveVexClientService::class.java).create().get()
            .onBind(Intent("com.zenvevex.service.IZenveVexSdkService"))
        service = IZenveVexSdkService.Stub.asInterface(binder)
    }

    private fun boot(uid: Int, packageName: String) {
        // ShadowBinder's calling uid is what Binder.getCallingUid reports inside the service
        // during the boot call.
        ShadowBinder.setCallingUid(uid)
        service.boot(callback, packageName, bundleOf("isBoot" to true, "expectedAuthor" to "alice", "canLogCat" to true))
    }

    @Test
    fun bootAnswersInitForAPackageInTheStore() {
        boot(10001, notes)

        val init = events.single { it.first == "init" }.second!!
        // currentRevision 2 is the revision that installFromStandIn installed for Notes.
        assertEquals(listOf(true, true, 2, "alice"),
            listOf(init.getBoolean("isManaged"), init.getBoolean("isAuthorized"), init.getInt("currentRevision"), init.getString("loginUsername")))
    }

    @Test
    fun aCustomLogAndACrashReportReachTheServer() {
        boot(10001, notes)
        service.sendEvent(notes, "customLog", bundleOf("logType" to "info", "log" to "opened the editor"))
        // The time is taken just before reportCrash, to bound how long that call blocks.
        val crashSentAt = System.nanoTime()
        service.sendEvent(notes, "reportCrash", bundleOf("exceptionRootCauseClassName" to "java.lang.IllegalStateException",
            "exceptionRootCauseMessage" to "no note", "exceptionStackTraces" to "at Notes.open"))
        // the logcat the client sent back at once ends the wait for it (up to 5 s)
        assertTrue(System.nanoTime() - crashSentAt < 3_000_000_000L)

        val log = session.awaitPosted { it["kind"] == "reports" && it["type"] == "info" }
        // The log is posted to /api/apps/<author>/<package>/reports, here alice and Notes.
        assertEquals(listOf("/api/apps/alice/$notes/reports", "opened the editor"), listOf(log["path"], log["log"]))
        val crash = session.awaitPosted { it["kind"] == "reports" && it["type"] == "crash" }
        // summary joins the root-cause class and message with ": ", and logcat carries the line
        // the callback sent back.
        assertEquals(listOf("java.lang.IllegalStateException: no note", "at Notes.open", "E/Notes: boom"),
            listOf(crash["summary"], crash["log"], crash["logcat"]))
    }

    @Test
    fun openAppDetailOpensTheDetailScreenOfTheClientsApp() {
        boot(10001, notes)
        service.sendEvent(notes, "openAppDetail", Bundle())

        // The service has no activity of its own, so the started intent is taken from the
        // application's shadow.
        val detail = shadowOf(App.instance).nextStartedActivity
        assertEquals(DetailActivity::class.java.name, detail.component!!.className)
        assertEquals(listOf("alice", notes), listOf(detail.getStringExtra("appAuthorId"), detail.getStringExtra("appPackageName")))
    }

    @Test
    fun aBootForAPackageNotInTheStoreOrNotTheCallersIsRefused() {
        // uid 10002 does not own Notes, so a boot that names Notes gets no answer at all.
        boot(10002, notes)
        assertTrue(events.isEmpty())

        // Booting as its own package, the caller gets an init with isManaged and isAuthorized
        // false and no login name, since that package is not in the store.
        boot(10002, "com.example.unknown")
        val init = events.single().second!!
        assertEquals(listOf(false, false, null), listOf(init.getBoolean("isManaged"), init.getBoolean("isAuthorized"), init.getString("loginUsername")))
    }
}
