/*
 * Tests RecordSession's bookkeeping. Four closed records plus one unstarted record are paused,
 * compacted to 30_000, then saved and loaded back; separately, two quick startNewRecord calls must
 * yield distinct files.
 */
package com.zenvevex.replaycapture.model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class RecordSessionTest {
    @Test
    fun pauseAndCompactKeepTheLastSegmentsInTimeOrder() {
        val context = RuntimeEnvironment.getApplication()
        val files = (1..4).map { File(context.cacheDir, "rc-part-$it.mp4").apply { writeText("x") } }
        // The fourth argument steps by 10_000 per record and the fifth is 10_000, so the last
        // closed record ends at 30_000 + 10_000 = 40_000, the expected lastFrameTimeMs.
        val session = RecordSession(records = files.mapIndexedTo(arrayListOf()) { i, file ->
            Record(file, RecordStatus.Closed, 0, i * 10_000L, 10_000)
        })
        session.records += Record(File(context.cacheDir, "rc-part-5.mp4"))

        session.pause()
        // Compacting to 30_000 must keep files 2 to 4 in order and delete the first record's file,
        // as the asserts below check.
        session.compact(30_000)

        assertEquals(files.drop(1), session.records.map { it.file })
        assertFalse(files[0].exists())
        assertEquals(40_000L, session.lastFrameTimeMs)
        RecordSession.saveSession(context, session)
        // assertEquals relies on RecordSession's equals, so loading must restore every field that
        // equals compares.
        assertEquals(session, RecordSession.loadSession(context))
        // A session whose only record never started pauses without throwing.
        RecordSession(records = arrayListOf(Record(files[1]))).pause()
    }

    @Test
    fun twoRecordsStartedInOneSecondGetTwoFiles() {
        val context = RuntimeEnvironment.getApplication()
        val session = RecordSession()
        val first = session.startNewRecord(context).file
        first.writeText("x")
        // The first file is written before the second call, so it exists when the second name is
        // chosen within the same second.
        assertNotEquals(first, session.startNewRecord(context).file)
    }
}
