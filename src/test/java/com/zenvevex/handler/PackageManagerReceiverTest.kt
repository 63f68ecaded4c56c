package com.zenvevex.handler

import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.work.testing.TestListenableWorkerBuilder
import app.model.AppPackageStore
import com.zenvevex.App
import com.zenvevex.worker.SyncPackageWorker
import download.worker.WorkVersion
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.StandInSession
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PackageManagerReceiverTest {
    private val session = StandInSession("alice@example.com", "alice-pass")
    private val store = AppPackageStore.getInstance(App.instance)
    private val notes = "com.example.notes"

    @After
    fun close() = session.close()

    private fun broadcast(action: String) {
        App.instance.sendBroadcast(Intent(action, Uri.parse("package:$notes")))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun anInstallAndARemovalReachTheInstalledTableAndAreReported() {
        runBlocking { TestListenableWorkerBuilder<SyncPackageWorker>(App.instance).setInputData(WorkVersion.data(1)).build().doWork() }

        session.installFromStandIn(notes, "alice", 2)
        broadcast(Intent.ACTION_PACKAGE_ADDED)
        assertEquals("2", session.awaitPosted { it["kind"] == "installs" }["revision"])
        assertEquals(2, store.findByPackageName(notes).installedSerial)

        shadowOf(App.instance.packageManager).deletePackage(notes)
        broadcast(Intent.ACTION_PACKAGE_REMOVED)
        assertEquals("/api/apps/alice/$notes/removals", session.awaitPosted { it["kind"] == "removals" }["path"])
        assertNull(store.findByPackageName(notes))
    }
}
