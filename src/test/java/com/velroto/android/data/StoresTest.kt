/*
 * Tests the app's on-device stores under Robolectric, which provides the application context every
 * store is built from. Most tests write through one store object and then read through a newly
 * built one, so a passing check shows the data was kept in app storage and not only in the object.
 * The stores covered are the active workday, daily records, the workday event queue, checklist
 * submissions, owed accommodation, project progress reports and photos. Each test sets up its own
 * data and checks ordering, replacement by key, per-employee scoping and clearing.
 */
package com.velroto.android.data

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.velroto.android.domain.DailyWorkRecord
import com.velroto.android.domain.LatLng
import com.velroto.android.domain.WorkdayEngine
import java.io.File
import kotlinx.serialization.json.buildJsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StoresTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Builds a minimal record with only id, employee and date set. The employee defaults to E1 and
     * the date to 0, so each test sets only the fields it compares.
     */
    private fun record(id: String, employee: String = "E1", date: Long = 0) = DailyWorkRecord(id, employee, date)

    @Test
    fun theActiveDaySurvivesANewStoreAndIsGoneAfterClear() {
        // The workshop is still running when the snapshot is taken, so the saved state carries
        // live engine state and not just finished segments.
        val engine = WorkdayEngine(record("D1")).apply { startWorkshop(1_000, "Fabrication", LatLng(1.0, 2.0)) }
        val state = ActiveWorkdayState("E1", "V1", startMileage = 10.0, phase = engine.phase, engineSnapshot = engine.makeSnapshot(), jobId = "J1")
        ActiveWorkdayStore(app).save(state)

        // A new store object reads the state back, so equality with the saved state shows it came
        // from storage.
        val loaded = ActiveWorkdayStore(app).getActiveWorkday()!!
        assertEquals(state, loaded)
        // An engine rebuilt from the loaded snapshot must still report the workshop as running.
        assertTrue(WorkdayEngine(loaded.engineSnapshot!!).isWorkshopRunning())
        ActiveWorkdayStore(app).clear()
        assertNull(ActiveWorkdayStore(app).getActiveWorkday())
    }

    @Test
    fun recordsAreReplacedByIdAndListedAndClearedPerEmployee() {
        val store = LocalRecordStore(app)
        // D2 is stored before D1 but has the later date. D1 is stored twice, and the second copy
        // with notes must replace the first by id.
        store.upsert(record("D2", date = 2))
        store.upsert(record("D1", date = 1))
        store.upsert(record("D1", date = 1).copy(endNotes = "done"))
        store.upsert(record("X1", employee = "E2"))

        // D1 (date 1) must come before D2 (date 2) even though D2 was stored first. The lookup "
        // e1 " has spaces and a lower-case e, yet it must still match E1. X1, which belongs to E2,
        // is left out.
        assertEquals(listOf("D1" to "done", "D2" to null), LocalRecordStore(app).fetchAllByEmployee(" e1 ").map { it.id to it.endNotes })
        store.clearByEmployee("E1")
        // Clearing one employee must leave the other employee's records in place.
        assertEquals(emptyList<DailyWorkRecord>(), store.fetchAllByEmployee("E1"))
        assertEquals(listOf("X1"), store.fetchAllByEmployee("E2").map { it.id })
    }

    @Test
    fun theEventQueueKeepsOrderAcrossUpdatesAndSequencesKeepRising() {
        val store = WorkdayEventStore(app)
        // The sequence is drawn when the event is built, and listOf builds all three events before
        // any is enqueued. This gives a=1 (D1), b=1 (D2) and c=2 (D1), so nextSequence must keep
        // its own counter per day and not count the queue.
        fun event(id: String, day: String) = PendingWorkdayEvent(id, day, "E1", eventType = "x", sequence = store.nextSequence(day), deviceCreatedAt = "t", payload = buildJsonObject {})
        listOf(event("a", "D1"), event("b", "D2"), event("c", "D1")).forEach(store::enqueue)
        store.update(store.pendingEvents().first().copy(retryCount = 1, lastError = "down"))
        store.remove("b")

        val queued = WorkdayEventStore(app).pendingEvents()
        assertEquals(listOf("a" to 1, "c" to 2), queued.map { it.eventId to it.sequence })
        assertEquals("down", queued.first().lastError)
        // Only a and c belong to day D1 after b is removed.
        assertEquals(2, store.pendingCount("D1"))
        store.remove("a")
        store.remove("c")
        // Even with the D1 queue empty, the next sequence is 3, so the counter never falls back.
        assertEquals(3, store.nextSequence("D1"))
    }

    @Test
    fun checklistSubmissionsCountFailuresAndLeaveWhenSynced() {
        val store = ChecklistSubmissionStore(app)
        store.enqueue(ChecklistSubmissionRequest("T1", "E1", "2024-05-01", "V1", emptyList()))
        store.enqueue(ChecklistSubmissionRequest("T2", "E2", "2024-05-01", "V1", emptyList()))
        // This is T1, the first submission enqueued.
        val first = store.pendingSubmissions().first()
        store.markFailed(first, "offline")

        // The failed submission keeps its place at the head of the queue, with a retry count of 1
        // and the error text.
        assertEquals(1 to "offline", store.pendingSubmissions().first().let { it.retryCount to it.lastError })
        // The employee " e1" is matched after trimming and ignoring case. T2 belongs to E2 and so
        // is not counted.
        assertEquals(1, store.pendingCount(" e1", "2024-05-01"))
        store.markSynced(first.submissionId)
        assertEquals(listOf("T2"), store.pendingSubmissions().map { it.request.templateId })
    }

    @Test
    fun oneOwedAccommodationPerEmployee() {
        val store = PendingAccommodationStore(app)
        store.save(PendingAccommodationState("E1", "2024-05-01"))
        store.save(PendingAccommodationState("E2", "2024-05-01"))
        store.save(PendingAccommodationState("E1", "2024-05-02"))
        assertEquals("2024-05-02", PendingAccommodationStore(app).load("E1")?.stayDate)
        store.clear("E1")
        assertNull(store.load("E1"))
        assertEquals("2024-05-01", store.load("E2")?.stayDate)
    }

    @Test
    fun progressReportsKeepTheirOrderStateAndUnreadableFiles() {
        val store = ProjectProgressStore(app)
        val scope = ProjectAccountScope("T", "E1", "e1@x")
        val context = WorkerProjectContext("J1", "P1", milestoneId = "M1", contextVersion = "1", contextToken = "t")
        val older = ProjectProgressRequest.create(context, 1.0, "", listOf("ph1")).copy(capturedAt = "2024-05-01T08:00:00Z")
        val newer = ProjectProgressRequest.create(context, 2.0, "", emptyList()).copy(capturedAt = "2024-05-01T09:00:00.5Z")
        store.enqueue(scope, older)
        store.enqueue(scope, newer)
        // Writes a truncated JSON file into the scope's folder. reports() must skip it and
        // unreadableCount must count it.
        File(app.filesDir, "ProjectProgress/${scope.storageKey}/broken.json").writeText("{")

        assertEquals(listOf(newer, older), store.reports(scope).map { it.request })
        assertEquals(1, store.unreadableCount(scope))
        // A 409 error moves the older report to needs_attention, and the receipt moves the newer
        // one to applied. The order stays newer first.
        store.recordFailure(store.load(scope, older.clientEventId)!!, ProjectRequestException(409, "stale", "stale"))
        store.recordReceipt(store.load(scope, newer.clientEventId)!!, ProjectProgressReceipt(newer.clientEventId, "applied"))
        assertEquals(listOf("applied", "needs_attention"), store.reports(scope).map { it.state })
        // Neither applied nor needs_attention counts as queued.
        assertEquals(0, store.queuedCount(scope))
        store.retryNeedsAttention(scope, older.clientEventId)
        // A retry returns the report to pending, and its retry count then reads 1.
        assertEquals("pending" to 1, store.load(scope, older.clientEventId)!!.let { it.state to it.retryCount })
    }

    @Test
    fun aPhotoOfAStoredReportIsNotDeleted() {
        val photos = PhotoStore(app)
        val pinned = photos.saveBitmap(android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888))!!
        val context = WorkerProjectContext("J1", "P1", milestoneId = "M1", contextVersion = "1", contextToken = "t")
        ProjectProgressStore(app).enqueue(ProjectAccountScope("T", "E1", "a"), ProjectProgressRequest.create(context, 1.0, "", listOf(pinned)))
        // The photo is referenced by a stored report, so the delete must leave it readable.
        photos.delete(pinned)
        assertTrue(photos.readMedia(pinned) != null)
    }
}
