/*
 * Starts a team leader's day through LeaderDayTestBase and checks what StandIn holds afterwards.
 * The tests cover starting with an assistant, refusal when the assistant is held by another
 * leader, uploading a record left from an earlier day, resuming after the activity is recreated,
 * the location prompt before the first capture, and refreshing the job schedule.
 */
package com.velroto.android

import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ApplicationProvider
import com.velroto.android.data.LocalRecordStore
import com.velroto.android.domain.DailyWorkRecord
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandIn
import standin.o
import standin.obj
import standin.text

@RunWith(RobolectricTestRunner::class)
class StartDayTest : LeaderDayTestBase() {
    @Test
    fun aDayStartsWithTheAssistantWhoHadNotStarted() {
        giveLocation()
        signIn()
        startDay("Sipho Mokoena")
        // The assistant had not started a day, so the app offers to start them along with the
        // leader.
        app.waitForText("Start Assistants Now")
        tap("Start Assistants Now")
        app.waitForText("Activities")
        // The sync worker is run directly, so the events are stored only from this point on.
        deliverQueuedWork()
        assertEquals(listOf("start", "start_day"), storedEvents().map { it.first })
        val day = storedEvents().last().second
        // The last snapshot carries the leader, the vehicle, the 12000.0 km start and the one
        // assistant.
        assertEquals(listOf("TL01", "V01", 12000.0, listOf("AS01")), listOf(day["employeeId"], day["vehicleId"], day["startMileage"], day["assistantIds"]))
        synchronized(StandIn) {
            assertEquals("TL01", StandIn.state.attachments["AS01"]!!.text("teamLeaderId"))
            assertEquals("leading", StandIn.state.timelines["TL01"]!!.o("currentSegment")!!.text("contextType"))
        }
    }

    @Test
    fun theStartIsRefusedWhileTheAssistantWorksWithAnotherLeader() {
        // The attachment to TL02 is dated today.
        StandIn.state.attachments["AS01"] = obj(
            "assistantId" to "AS01", "teamLeaderId" to "TL02", "teamLeaderName" to "Lerato Dube", "workDate" to LocalDate.now().toString(),
        )
        giveLocation()
        signIn()
        startDay("Sipho Mokoena")
        app.waitForText("Cannot start day: Sipho Mokoena is with Lerato Dube.")
        assertTrue(app.onAllNodesWithText("Activities").fetchSemanticsNodes().isEmpty())
        // The refusal stores no event and opens no timeline for TL01.
        assertTrue(synchronized(StandIn) { StandIn.state.events.isEmpty() && StandIn.state.timelines["TL01"] == null })
    }

    @Test
    fun anEarlierUnsentDayUploadsAndTheTimelineStatusShows() {
        // A record saved locally before sign-in is uploaded on sign-in, and only its key ends up
        // in StandIn.
        LocalRecordStore(ApplicationProvider.getApplicationContext()).upsert(DailyWorkRecord("EMP:TL01:1", "TL01", 1, endNotes = "done"))
        signIn()
        app.waitForText("Sync complete. 1 record(s) uploaded.")
        assertEquals(setOf("EMP:TL01:1"), synchronized(StandIn) { StandIn.state.records.keys.toSet() })
        app.waitForText("Timeline: Day not active")
    }

    @Test
    fun aDayInProgressResumesAfterTheActivityIsRecreated() {
        giveLocation()
        signIn()
        startDay()
        app.waitForText("Activities")
        tap("Travel")
        tap("Start Travel")
        app.waitForText("Travel in progress")
        // After recreation, the running travel must still show, and it can be reopened to stop it.
        app.activityRule.scenario.recreate()
        app.waitForText("Travel in progress")
        tap("Open")
        app.waitForText("Stop Travel")
    }

    @Test
    fun phaseLocationsAreAskedForBeforeTheFirstCapture() {
        // No location is given before this start, so the phase-location notice appears.
        signIn()
        startDay()
        app.waitForText("DD does not continuously track your route")
        tap("Continue")
        val request = shadowOf(app.activity).lastRequestedPermission
        giveLocation()
        // The permission request is answered with an array of zeros; PERMISSION_GRANTED is 0, so
        // every requested permission counts as granted.
        app.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size))
        app.waitUntil(5_000) { app.onAllNodesWithText("Enable phase locations").fetchSemanticsNodes().isEmpty() }
        tap("Travel")
        tap("Start Travel")
        app.waitForText("Travel in progress")
    }

    @Test
    fun refreshingTheJobScheduleShowsWhatTheOfficeChanged() {
        signIn()
        // The office adds an AS03 account after sign-in, so the new name appears only after the
        // refresh.
        StandIn.state.accounts += obj("code" to "AS03", "firstName" to "Zola", "lastName" to "Khumalo", "roles" to listOf("assistant"))
        tap("Refresh Job Schedule")
        app.waitForText("Zola Khumalo")
    }
}
