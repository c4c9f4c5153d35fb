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
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SyncManagerTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun signIn() {
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        app.getSharedPreferences("velroto", Context.MODE_PRIVATE).edit()
            .putString("velroto_id_token", "tok").putString("velroto_employee_id", "E1")
            .putString("velroto_tenant_id", "T").putString("velroto_login_email", "e1@x").commit()
    }

    private fun manager(store: LocalRecordStore = LocalRecordStore(app)) = SyncManager(app, store, PhotoStore(app))

    private fun FakeHttp.count(path: String) = calls.count { it.path.endsWith(path) }

    @Test
    fun eventsGoOutInOrderAndAFailedOneHoldsTheRestForRetry() = runBlocking {
        var busy = true
        FakeHttp { if (busy && it.body.contains("\"sequence\":2")) 503 to """{"error":"busy"}""" else 200 to "{}" }.use { http ->
            val manager = manager()
            listOf("start", "job_started", "final_snapshot").forEach { manager.queueWorkdayEvent(DailyWorkRecord("D1", "E1", 0), it, "start") }

            assertFalse(manager.syncPendingWorkdayEvents())
            val queued = WorkdayEventStore(app).pendingEvents()
            assertEquals(listOf(2 to 1, 3 to 0), queued.map { it.sequence to it.retryCount })
            assertTrue(queued.first().lastError!!.contains("(503)"))
            busy = false
            assertTrue(manager.syncPendingWorkdayEvents())
            val sent = http.calls.map { Regex("\"sequence\":(\\d)").find(it.body)!!.groupValues[1] }
            assertEquals(listOf("1", "2", "2", "3"), sent)
            assertEquals(0, manager.pendingEventCount())
        }
    }

    @Test
    fun aRecordIsUploadedOnlyWhenCompletedAndChanged() = runBlocking {
        FakeHttp { 200 to "{}" }.use { http ->
            val store = LocalRecordStore(app)
            store.upsert(DailyWorkRecord("D1", "E1", 0, endNotes = "done"))
            store.upsert(DailyWorkRecord("D2", "E1", 0))
            val manager = manager(store)
            assertEquals(1, manager.syncAllPendingRecords("E1").syncedNow)
            assertEquals(0, manager.syncAllPendingRecords("E1").pendingBefore)
            store.upsert(DailyWorkRecord("D1", "E1", 0, endNotes = "done, fuel added"))
            manager.syncAllPendingRecords("E1")
            assertEquals(2, http.count("/workday/sync"))
        }
    }

    @Test
    fun theQueuedWorkersDeliverEveryKindOfQueuedWork() = runBlocking {
        var receipt = "review_required"
        FakeHttp {
            if (it.path.endsWith("/projects/progress")) 200 to """{"receipt":{"clientEventId":"c","status":"$receipt"}}""" else 200 to "{}"
        }.use { http ->
            val manager = manager()
            val photo = PhotoStore(app).saveBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888))!!
            val context = WorkerProjectContext("J1", "P1", milestoneId = "M1", contextVersion = "1", contextToken = "t")
            ProjectProgressStore(app).saveProgress(context, 2.0, "", listOf(photo), attachCurrentPhotos = true)
            manager.upload()
            manager.queueChecklistSubmission(ChecklistSubmissionRequest("T1", "E1", "2024-05-01", "V1", emptyList()))
            manager.queueWorkdayEvent(DailyWorkRecord("D1", "E1", 0), "start", "start")
            LocalRecordStore(app).upsert(DailyWorkRecord("D0", "E1", 0, endNotes = "done"))
            val work = WorkManager.getInstance(app)
            assertFalse(work.getWorkInfosForUniqueWork("velroto_event_sync").get().isEmpty())

            assertEquals(ListenableWorker.Result.success(), TestListenableWorkerBuilder<WorkdayEventSyncWorker>(app).build().doWork())
            listOf("/media/upload", "/projects/progress", "/checklists/worker/submissions", "/workday/events", "/workday/sync").forEach {
                assertEquals(it, 1, http.count(it))
            }
            assertEquals(0, manager.pendingEventCount() + manager.pendingChecklistCount() + manager.pendingSyncCount("E1"))
            // A report under office review keeps the receipt poll armed until it is settled.
            assertFalse(work.getWorkInfosForUniqueWork("velroto_project_progress_receipts").get().isEmpty())
            receipt = "applied"
            assertEquals(ListenableWorker.Result.success(), TestListenableWorkerBuilder<ProjectProgressSyncWorker>(app).build().doWork())
            assertEquals(listOf("applied"), ProjectProgressStore(app).reports(WorkerProjectService.scope(app)).map { it.state })
            assertEquals(1, http.count("/media/upload"))
        }
    }
}
