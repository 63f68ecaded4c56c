/*
 * Exercises replay capture end to end under Robolectric. record() starts
 * ReplayCaptureLauncherActivity, grants a projection token through a fake framework binder, starts
 * ScreenRecordingService and pushes one key frame into its video encoder so that recording begins.
 * The tests check the recording state, a paused recording sent from the preview screen, and the
 * notification a crash leaves. They also check how a crash broadcast for the target package is
 * handled, depending on the sdk_abilities of its cached entry. AudioPolicySink replaces the sink
 * that Robolectric's audio policy creates.
 */
package com.zenvevex.replaycapture

import android.app.Activity
import android.content.Intent
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioRecord
import android.media.MediaCodec
import android.media.MediaRecorder
import android.os.Binder
import android.os.IInterface
import android.os.Looper
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import app.model.AppPackageStore
import app.preference.CaptureFeaturePreferences
import app.terms.MapJsonEncoder
import com.zenvevex.api.entity.AppPackage
import com.zenvevex.broadcast.AppCrashEventReceiver
import hash.DigestAlgorithm
import hash.Digests
import java.io.File
import java.util.UUID
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import app.replay.RecordState
import com.zenvevex.activity.ReplayCaptureLauncherActivity
import com.zenvevex.replaycapture.service.ScreenRecordingService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ClassName
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers
import java.lang.reflect.Proxy
import android.app.NotificationManager
import android.content.ComponentName
import android.media.MediaMetadataRetriever
import android.view.View
import app.export.writeSegment
import com.zenvevex.R
import com.zenvevex.activity.ReplayCapturePreviewActivity
import org.junit.Rule
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import testing.StandIn
import testing.awaitPosted
import testing.installFromStandIn
import testing.signIn
import testing.syncPackages

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ReplayCaptureTest.AudioPolicySink::class])
class ReplayCaptureTest {
    @get:Rule
    val standIn = StandIn()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Set by record() to the service's video MediaCodec; endVideo() queues to it, so endVideo()
     * works only after record().
     */
    private lateinit var video: MediaCodec

    /** Robolectric's capture sink asks AudioRecord for a buffer that is not a whole number of stereo frames. */
    @Implements(className = "android.media.audiopolicy.AudioPolicy", isInAndroidSdk = false)
    class AudioPolicySink {
        /**
         * Returns a 44.1 kHz 16-bit stereo mic AudioRecord whose buffer is 44100 * 4 = 176400
         * bytes: one second at 4 bytes per stereo frame, which divides evenly into frames.
         */
        @Implementation
        fun createAudioRecordSink(@ClassName("android.media.audiopolicy.AudioMix") mix: Any?) = AudioRecord(MediaRecorder.AudioSource.MIC, 44100,
            AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, 44100 * 4)
    }

    /** A framework service interface whose calls all succeed; [answers] gives the results that matter. */
    private fun fake(name: String, answers: Map<String, Any> = emptyMap()): Any {
        val type = Class.forName(name)
        // Each call is answered first from answers by method name; otherwise a boolean return gets
        // true, an int gets 0, and anything else gets null. For example, registerAudioPolicy
        // yields "policy" and every boolean check passes.
        return Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, m, _ ->
            answers[m.name] ?: when (m.returnType) { Boolean::class.javaPrimitiveType -> true; Int::class.javaPrimitiveType -> 0; else -> null }
        }
    }

    /** Starts a replay capture of [target] from the launcher, as the detail screen's button does, up to its first frame. */
    private fun record(target: AppPackage): Pair<Activity, ScreenRecordingService> {
        // AudioManager's static sService is replaced so its calls reach the proxy;
        // registerAudioPolicy gets a non-null answer, and every other call gets the proxy
        // defaults.
        ReflectionHelpers.setStaticField(AudioManager::class.java, "sService",
            fake("android.media.IAudioService", mapOf("registerAudioPolicy" to "policy")))
        // Only create() is run; the consent request it starts is then read from the launcher's
        // shadow as an activity started for a result.
        val launcher = Robolectric.buildActivity(ReplayCaptureLauncherActivity::class.java,
            ReplayCaptureLauncherActivity.createIntent(app, target)).create().get()
        val consent = shadowOf(launcher).nextStartedActivityForResult
        // The consent screen grants a projection token.
        val token = fake("android.media.projection.IMediaProjection") as IInterface
        // The result extra is a Binder whose queryLocalInterface returns the fake token for any
        // descriptor, so interface lookups on it get the proxy directly.
        shadowOf(launcher).receiveResult(consent.intent, Activity.RESULT_OK, Intent().putExtra(
            "android.media.projection.extra.EXTRA_MEDIA_PROJECTION", object : Binder() { override fun queryLocalInterface(d: String) = token }))
        // The service intent the launcher started is handed to buildService, and startCommand(0,
        // 1) delivers it with flags 0 and start id 1.
        val service = Robolectric.buildService(ScreenRecordingService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1).get()

        // The display's first frame reaches the video encoder's input surface, which Robolectric's codec does not have.
        val recorder = ReflectionHelpers.getField<Any>(service, "screenRecorder")
        video = ReflectionHelpers.getField(ReflectionHelpers.getField(recorder, "videoEncoder"), "codec")
        // Sixteen zero bytes go into input buffer 0 and are queued as a key frame stamped in
        // microseconds (nanoTime / 1000).
        video.getInputBuffer(0)!!.put(ByteArray(16))
        video.queueInputBuffer(0, 0, 16, System.nanoTime() / 1000, MediaCodec.BUFFER_FLAG_KEY_FRAME)
        // Idles up to 200 rounds with 10 ms sleeps, about 2 s, and stops once isRecording is true;
        // it does not fail on timeout, so the callers' assertions catch a recording that never
        // started.
        for (i in 0 until 200) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10); if (service.isRecording) break }
        return launcher to service
    }

    /** The end of stream a pause asks of the video encoder, which the input surface would give, once the codec hands its buffer back. */
    private fun endVideo() = standIn.until {
        // runCatching turns a failing queueInputBuffer into false, and that boolean is the
        // condition handed to standIn.until.
        runCatching { video.queueInputBuffer(0, 0, 0, System.nanoTime() / 1000, MediaCodec.BUFFER_FLAG_END_OF_STREAM) }.isSuccess
    }

    @Test
    fun startingReplayCaptureRecords() {
        // pkg("[]") gives a target with no abilities that is never installed or saved, yet the
        // assertions expect recording to start for it.
        val (launcher, service) = record(pkg("[]"))
        assertEquals(RecordState.RECORDING, service.state.value)
        assertEquals(Activity.RESULT_OK, shadowOf(launcher).resultCode)
        // The launcher stores the intent's target package in CaptureFeaturePreferences; crash()
        // sets the same preference directly.
        assertEquals("com.example.a", CaptureFeaturePreferences.fromContext(app).targetPackageName)
        assertNotNull(shadowOf(service).lastForegroundNotification)
    }

    /** alice's Notes, installed and synced (the seed gives it replay capture), is recorded. */
    private fun recordNotes(): ScreenRecordingService {
        standIn.signIn("alice@example.com", "alice-pass")
        standIn.installFromStandIn("com.example.notes", "alice", 2)
        syncPackages()
        // record() needs the AppPackage entity, so the entry that syncPackages wrote is read back
        // by package name.
        return record(AppPackageStore.getInstance(app).findByPackageName("com.example.notes")).second
    }

    @Test
    fun aRecordingPausedIntoThePreviewIsPosted() {
        val service = recordNotes()
        // Any bindService call to ScreenRecordingService then gets this running instance's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, ScreenRecordingService::class.java), service.onBind(Intent()))
        // single() requires exactly one rc-part- file in the cache directory: the segment this
        // recording opened.
        val segment = app.cacheDir.listFiles()!!.single { it.name.startsWith("rc-part-") }
        // Robolectric's retriever knows no file's length, and its muxer writes the bare samples: a 1 s MP4 made with media3 stands in.
        ShadowMediaMetadataRetriever.addMetadata(segment.path, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000")
        // The end of stream is queued before the preview opens, so the encoder has it when the
        // pause asks for it.
        endVideo()

        val preview = Robolectric.buildActivity(ReplayCapturePreviewActivity::class.java, ReplayCapturePreviewActivity.createIntent(app)).setup().get()
        // Waits for the pause before the segment is rewritten, so the rewrite does not race the
        // recorder.
        standIn.until { service.isPaused }
        writeSegment(segment, 0x41)
        // The retry button sends the paused capture; the posted request must name Notes and carry
        // one asset id, for the single segment.
        preview.findViewById<View>(R.id.retry_button)!!.performClick()

        val capture = standIn.awaitPosted { it["kind"] == "capture" }["request"] as Map<*, *>
        assertEquals(listOf("com.example.notes", 1), listOf(capture["package_name"], (capture["asset_ids"] as List<*>).size))
    }

    /**
     * Builds the AppPackage for com.example.a from JSON. abilities is spliced in as raw JSON, so
     * callers pass array text such as [] or ["replay_capture"], and md5 defaults to m.
     */
    private fun pkg(abilities: String, md5: String = "m") = MapJsonEncoder.fromJson("""{"name":"A","user":{"name":"owner1"},
        "package_name":"com.example.a","revision":1,"file_size":1,"md5":"$md5","icon":"i","signature":"s","version_code":"1",
        "version_name":"1","sdk_version":"21","target_sdk_version":34,"sdk_abilities":$abilities}""", AppPackage::class.java)!!

    /** An installed app whose cached entry has [abilities], chosen as the capture's target; then it crashes. */
    private fun crash(abilities: String): Intent? {
        val apk = File(app.filesDir, "a.apk").apply { writeText("apk") }
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.example.a"
            applicationInfo = ApplicationInfo().apply { packageName = "com.example.a"; sourceDir = apk.path }
        })
        // The md5 is the APK's hex digest, so the cached entry matches the file at the installed
        // package's sourceDir.
        AppPackageStore(app).saveToDatabase(pkg(abilities, Digests.ofFile(apk, DigestAlgorithm.Md5)!!.hex()), null)
        CaptureFeaturePreferences.fromContext(app).targetPackageName = "com.example.a"

        // UUID(0, 1) is the crash id that the started service intent must carry.
        AppCrashEventReceiver.sendCrashBroadcast(app, "com.example.a", UUID(0, 1))
        // Polls about 100 rounds of 10 ms and returns the first started service intent without
        // consuming it. Null means no service was started, which is what the replay-capture-off
        // case expects.
        for (i in 0 until 100) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10); shadowOf(app).peekNextStartedService()?.let { return it } }
        return null
    }

    @Test
    fun aCrashOfTheTargetEndsTheRecordingWithItsCaptureIdWhenReplayCaptureIsOn() {
        val intent = crash("[\"replay_capture\"]")!!
        // filterEquals ignores extras, so the capture id is checked separately below.
        assertTrue(intent.filterEquals(ScreenRecordingService.createCrashedIntent(app, UUID(0, 1))))
        assertEquals(UUID(0, 1).toString(), intent.getStringExtra("com.zenvevex.replaycapture.ScreenRecordService.capture_id"))
    }

    @Test
    fun theNotificationACrashLeavesOpensThePreviewOfItsCapture() {
        val service = recordNotes()
        endVideo()
        // The crash for the running Notes capture uses UUID(0, 2). Its crashed intent is then
        // delivered to this service instance by hand, with start id 2.
        AppCrashEventReceiver.sendCrashBroadcast(app, "com.example.notes", UUID(0, 2))
        standIn.until { shadowOf(app).peekNextStartedService() != null }
        service.onStartCommand(shadowOf(app).nextStartedService, 0, 2)

        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // Waits for any notification that has a content intent; single() below then requires
        // exactly one.
        standIn.until { notifications.allNotifications.any { it.contentIntent != null } }
        // savedIntent is the intent wrapped by the notification's PendingIntent, and it must open
        // the preview for capture UUID(0, 2).
        val open = shadowOf(notifications.allNotifications.single { it.contentIntent != null }.contentIntent).savedIntent
        assertEquals(ReplayCapturePreviewActivity::class.java.name, open.component!!.className)
        assertEquals(UUID(0, 2).toString(), open.getStringExtra(ReplayCapturePreviewActivity.EXTRA_CI))
    }

    @Test
    fun aCrashIsIgnoredWhenReplayCaptureIsOff() {
        // With an empty abilities array, no service start shows up within crash()'s polling
        // window.
        assertNull(crash("[]"))
    }
}
