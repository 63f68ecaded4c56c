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
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.StandIn
import testing.awaitPosted
import testing.installFromStandIn
import testing.signIn

@RunWith(RobolectricTestRunner::class)
class PackageManagerReceiverTest {
    @get:Rule
    val standIn = StandIn()
    private val store = AppPackageStore.getInstance(App.instance)
    private val notes = "com.example.notes"

    @Before
    fun signIn() = standIn.signIn("alice@example.com", "alice-pass")

    private fun broadcast(action: String) {
        App.instance.sendBroadcast(Intent(action, Uri.parse("package:$notes")))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun anInstallAndARemovalReachTheInstalledTableAndAreReported() {
        runBlocking { TestListenableWorkerBuilder<SyncPackageWorker>(App.instance).setInputData(WorkVersion.data(1)).build().doWork() }

        standIn.installFromStandIn(notes, "alice", 2)
        broadcast(Intent.ACTION_PACKAGE_ADDED)
        assertEquals("2", standIn.awaitPosted { it["kind"] == "installs" }["revision"])
        assertEquals(2, store.findByPackageName(notes).installedSerial)

        shadowOf(App.instance.packageManager).deletePackage(notes)
        broadcast(Intent.ACTION_PACKAGE_REMOVED)
        assertEquals("/api/apps/alice/$notes/removals", standIn.awaitPosted { it["kind"] == "removals" }["path"])
        assertNull(store.findByPackageName(notes))
    }
}
