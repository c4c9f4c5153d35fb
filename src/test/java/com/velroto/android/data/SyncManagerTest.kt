/*
 * Tests SyncManager against FakeHttp, which records each request and answers through the given
 * lambda. The last test runs against the StandIn server and the real WorkManager workers instead.
 * Before each test, signIn sets up a test WorkManager and writes the session values (token,
 * employee, tenant and email) into the "velroto" preferences, and only then is a manager built.
 * The tests cover the order and retry of workday events, uploading records only when they are
 * completed and changed, and end-to-end delivery of every queued kind of work.
 */
package com.velroto.android.data

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import com.velroto.android.FakeHttp
import com.velroto.android.domain.DailyWorkRecord
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandIn

@RunWith(RobolectricTestRunner::class)
class SyncManagerTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun signIn() {
        // Lets WorkManager.getInstance work under Robolectric, so that later checks can query
        // unique work by name.
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        // commit() writes synchronously, so the session is stored before the next step reads it.
        app.getSharedPreferences("velroto", Context.MODE_PRIVATE).edit()
            .putString("velroto_id_token", "tok").putString("velroto_employee_id", "E1")
            .putString("velroto_tenant_id", "T").putString("velroto_login_email", "e1@x").commit()
    }

    /**
     * Builds a new manager on every call. A test passes its own store when it needs to write
     * records that the manager will see.
     */
    private fun manager(store: LocalRecordStore = LocalRecordStore(app)) = SyncManager(app, store, PhotoStore(app))

    /**
     * Counts the recorded requests whose path ends with the given suffix.
     */
    private fun FakeHttp.count(path: String) = calls.count { it.path.endsWith(path) }

    @Test
    fun eventsGoOutInOrderAndAFailedOneHoldsTheRestForRetry() = runBlocking {
        var busy = true
        // While busy is true, any request whose body contains sequence 2 gets a 503 with an error
        // body. Every other request gets 200.
        FakeHttp { if (busy && it.body.contains("\"sequence\":2")) 503 to """{"error":"busy"}""" else 200 to "{}" }.use { http ->
            val manager = manager()
            // All three events belong to record D1, so they are given sequences 1, 2 and 3.
            listOf("start", "job_started", "final_snapshot").forEach { manager.queueWorkdayEvent(DailyWorkRecord("D1", "E1", 0), it, "start") }

            // Sequence 1 is accepted and 2 fails. Sequence 3 is held back rather than sent, and
            // the call reports false.
            assertFalse(manager.syncPendingWorkdayEvents())
            val queued = WorkdayEventStore(app).pendingEvents()
            // Event 2 has one retry. Event 3 has zero retries because it was never tried.
            assertEquals(listOf(2 to 1, 3 to 0), queued.map { it.sequence to it.retryCount })
            assertTrue(queued.first().lastError!!.contains("(503)"))
            busy = false
            assertTrue(manager.syncPendingWorkdayEvents())
            // Reads the one-digit sequence from each request body, in the order the requests were
            // sent.
            val sent = http.calls.map { Regex("\"sequence\":(\\d)").find(it.body)!!.groupValues[1] }
            // Sequence 2 is sent twice (it fails, then succeeds). Sequence 3 is sent only once,
            // after 2 has gone through.
            assertEquals(listOf("1", "2", "2", "3"), sent)
            assertEquals(0, manager.pendingEventCount())
        }
    }

    @Test
    fun aRecordIsUploadedOnlyWhenCompletedAndChanged() = runBlocking {
        FakeHttp { 200 to "{}" }.use { http ->
            val store = LocalRecordStore(app)
            // Only D1 has end notes. The test treats that as a completed day, so D2 is not
            // uploaded.
            store.upsert(DailyWorkRecord("D1", "E1", 0, endNotes = "done"))
            store.upsert(DailyWorkRecord("D2", "E1", 0))
            val manager = manager(store)
            assertEquals(1, manager.syncAllPendingRecords("E1").syncedNow)
            // On the second run nothing is pending: D1 was already sent and D2 still does not
            // qualify.
            assertEquals(0, manager.syncAllPendingRecords("E1").pendingBefore)
            store.upsert(DailyWorkRecord("D1", "E1", 0, endNotes = "done, fuel added"))
            manager.syncAllPendingRecords("E1")
            // Editing D1 queues it again, which gives two calls in total. The unchanged second run
            // made none.
            assertEquals(2, http.count("/workday/sync"))
        }
    }

    @Test
    fun theWorkersTheAppQueuesDeliverItsQueuedWorkToTheStandIn() = runBlocking {
        StandIn.start()
        // Resets the server so records from earlier runs do not appear in the checks below.
        StandIn.reset()
        val login = WorkerAuthService.login("thabo@harbourline.example", "tl01-pass").getOrThrow()
        val token = login.authToken!!
        // Replaces the session from signIn with the real login, so the workers authenticate
        // against the server.
        app.getSharedPreferences("velroto", Context.MODE_PRIVATE).edit().putString("velroto_id_token", token)
            .putString("velroto_employee_id", login.employeeId).putString("velroto_tenant_id", login.tenantId)
            .putString("velroto_login_email", login.loginEmail).commit()
        val manager = manager()
        val photo = PhotoStore(app).saveBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888))!!
        val pipework = WorkerProjectService.fetchContexts(token).first { it.milestoneId == "M-1" }
        // 100 m on top of the 40 m done passes the 120 m target, so the office must review it.
        val report = ProjectProgressStore(app).saveProgress(pipework, 100.0, "", listOf(photo), attachCurrentPhotos = true)
        manager.upload()
        val answers = listOf("tyres", "lights", "first_aid").map { ChecklistAnswer(it, it, true, "Good", answerState = "positive") }
        manager.queueChecklistSubmission(ChecklistSubmissionRequest("CL-VEH", "TL01", LocalDate.now().toString(), "V1", answers))
        manager.queueWorkdayEvent(DailyWorkRecord("EMP:TL01:2", "TL01", 2), "start_day", "start")
        LocalRecordStore(app).upsert(DailyWorkRecord("EMP:TL01:1", "TL01", 1, endNotes = "done"))
        val work = WorkManager.getInstance(app)
        // Queuing work must have scheduled the unique event-sync work.
        assertFalse(work.getWorkInfosForUniqueWork("velroto_event_sync").get().isEmpty())

        // A single run of WorkdayEventSyncWorker must deliver all of the following: the event, the
        // completed record, the photo and the checklist.
        assertEquals(ListenableWorker.Result.success(), TestListenableWorkerBuilder<WorkdayEventSyncWorker>(app).build().doWork())
        with(StandIn.state) {
            assertEquals(listOf("start_day"), events.map { it["eventType"] })
            // Only the completed record is uploaded. Day EMP:TL01:2 exists here only as a start
            // event.
            assertEquals(setOf("EMP:TL01:1"), records.keys)
            assertTrue(photo in media)
            assertEquals(listOf("CL-VEH"), checklistSubmissions.map { it["templateId"] })
        }
        assertEquals(0, manager.pendingEventCount() + manager.pendingChecklistCount() + manager.pendingSyncCount("TL01"))
        assertEquals("review_required", ProjectProgressStore(app).load(WorkerProjectService.scope(app), report.clientEventId)?.state)
        // A report under office review keeps the receipt poll armed until it is settled.
        assertFalse(work.getWorkInfosForUniqueWork("velroto_project_progress_receipts").get().isEmpty())
        // Marks the report as applied on the server. The next run of ProjectProgressSyncWorker
        // must then copy that state into the local store.
        StandIn.state.progressReceipts[report.clientEventId]!!["status"] = "applied"
        assertEquals(ListenableWorker.Result.success(), TestListenableWorkerBuilder<ProjectProgressSyncWorker>(app).build().doWork())
        assertEquals("applied", ProjectProgressStore(app).load(WorkerProjectService.scope(app), report.clientEventId)?.state)
    }
}
