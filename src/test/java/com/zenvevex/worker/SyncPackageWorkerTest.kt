/*
 * Runs SyncPackageWorker directly through TestListenableWorkerBuilder, logged in as alice. The
 * first test seeds a stale entry of carol's and installs alice's Notes at revision 2. It expects
 * the sync to store alice's listed packages, record Notes' installed revision, drop the stale
 * entry and post an install report. The second test stops the backend and expects Result.retry().
 */
package com.zenvevex.worker

import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import app.model.AppPackageStore
import app.terms.MapJsonEncoder
import com.zenvevex.App
import com.zenvevex.api.entity.AppPackage
import download.worker.WorkVersion
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.StandInSession

@RunWith(RobolectricTestRunner::class)
class SyncPackageWorkerTest {
    private val session = StandInSession("alice@example.com", "alice-pass")
    private val store = AppPackageStore.getInstance(App.instance)

    @After
    fun close() = session.close()

    @Test
    fun aSyncStoresTheAccountsPackagesDropsUnlistedOnesAndReportsAnInstall() {
        val gone = MapJsonEncoder.fromJson("""{"name":"Gone","user":{"name":"carol"},"package_name":"com.example.gone",
            "revision":1,"file":null,"file_size":1,"md5":"m","icon":"i","message":null,"signature":"s","version_code":"1",
            "version_name":"1","sdk_version":"21","target_sdk_version":34}""", AppPackage::class.java)
        // Saved with a null distribution, so only the AppPackage entry exists before the sync.
        store.saveToDatabase(gone, null)
        session.installFromStandIn("com.example.notes", "alice", 2)

        // WorkVersion.data(1) is the input data, and doWork runs inside runBlocking without
        // WorkManager scheduling it.
        val worker = TestListenableWorkerBuilder<SyncPackageWorker>(App.instance).setInputData(WorkVersion.data(1)).build()
        assertEquals(ListenableWorker.Result.success(), runBlocking { worker.doWork() })

        // com.example.timer is never installed here, so its entry can only come from the server's
        // list.
        assertEquals(1, store.findPackage("alice", "com.example.timer", null).revision)
        assertEquals(2, store.findByPackageName("com.example.notes").installedSerial)
        assertNull(store.findPackage("carol", "com.example.gone", null))
        val install = session.awaitPosted { it["kind"] == "installs" }
        // The revision is posted as the string "2", not as a number.
        assertEquals(listOf("/api/apps/alice/com.example.notes/installs", "2", "alice"), listOf(install["path"], install["revision"], install["user"]))
    }

    @Test
    fun aSyncThatCannotReachTheServerIsRetried() {
        // With the backend stopped, the sync's request fails and the worker must answer retry, not
        // failure.
        session.backend.stop()
        val worker = TestListenableWorkerBuilder<SyncPackageWorker>(App.instance).setInputData(WorkVersion.data(1)).build()
        assertEquals(ListenableWorker.Result.retry(), runBlocking { worker.doWork() })
    }
}
