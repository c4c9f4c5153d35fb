/*
 * Drives the assistant's day through MainActivity under Robolectric. Each test seeds
 * StandIn.state, signs in as AS01 with location granted, taps through the screens by their visible
 * text, and then checks what StandIn received and what the app kept in its preferences. HostRule
 * is the outer rule, so StandIn is started and reset and WorkManager is set up before the activity
 * launches. Reads and writes of StandIn.state made while the app is running are wrapped in
 * synchronized(StandIn). The tests cover starting and ending with a leader, switching to leading,
 * checklists, delegated tasks, and the queued path taken when the timeline is off.
 */
package com.velroto.android

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandIn

@RunWith(RobolectricTestRunner::class)
class AssistantDayTest {
    private val app = createAndroidComposeRule<MainActivity>()

    /**
     * The order matters: HostRule's before() must finish before the compose rule launches
     * MainActivity. Otherwise the activity would start against a server that is not yet started or
     * reset.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(HostRule()).around(app)

    /**
     * Matches only a node that has both the text and a click action, so plain labels with the same
     * words are ignored. Unlike LeaderDayTestBase's tap, a failed scroll here is not caught.
     */
    private fun tap(text: String) = app.onNode(hasText(text) and hasClickAction()).performScrollTo().performClick()

    private fun pref(key: String) = readPref(app.activity, key)

    /**
     * TierWorkdayTest signs TL01 in without the pro tier and reaches the tier day instead. That
     * shows the screen this helper waits for depends on marking AS01 pro before sign-in.
     */
    private fun signInAsAssistant() {
        StandIn.state.account("AS01")!!["tierCode"] = "pro"
        giveLocation()
        app.signIn("sipho@harbourline.example", "as01-pass")
        app.waitForText("Start Assistant Day")
    }

    /**
     * Opens the chooser through its "Not assigned yet" label, so this works only while no leader
     * is assigned. It picks the leader by display name and then starts the day.
     */
    private fun startWith(leader: String) {
        tap("Team leader today: Not assigned yet")
        app.onNodeWithText(leader).performClick()
        tap("Start Assistant Day")
    }

    @Test
    fun theDayStartsWithTheChosenLeaderAndEnds() {
        signInAsAssistant()
        app.waitForText("Current status: Day not active")
        startWith("Thabo Nkosi")
        app.waitForText("Current status: With Thabo Nkosi")
        // The chosen leader's code is kept locally as soon as the day starts.
        assertEquals("TL01", pref("velroto_assistant_team_leader"))
        tap("Open End Day")
        // While the end waits for the server, the button takes no second tap.
        synchronized(StandIn) {
            tap("Confirm End Day")
            app.onNode(hasText("Confirm End Day") and hasClickAction()).assertIsNotEnabled()
        }
        app.waitForText("Employee day ended live.")
        // Two transitions are expected in order: join_team to TL01, then end_day with no target
        // leader.
        val sent = synchronized(StandIn) { StandIn.state.timelineTransitions.map { it["transitionType"] to it["toTeamLeaderId"] } }
        assertEquals(listOf("join_team" to "TL01", "end_day" to null), sent)
        // An empty day id after the end means no assistant day is kept.
        assertEquals("", pref("velroto_assistant_day_id"))
    }

    @Test
    fun switchingToTeamLeaderTurnsTheOpenDayIntoLeading() {
        signInAsAssistant()
        startWith("Thabo Nkosi")
        app.waitForText("Change Current Work to Team Leader")
        tap("Change Current Work to Team Leader")
        // Seeing "Start Day" means the app has moved to the leader's start screen.
        app.waitForText("Start Day")
        val segment = synchronized(StandIn) { StandIn.state.timelines["AS01"]!!["currentSegment"] as Map<*, *> }
        assertEquals("leading", segment["contextType"])
        // Both the worker mode and the flag asking for a local workday are switched when the work
        // changes to leading.
        assertEquals(WORKER_MODE_TEAM_LEADER, pref("velroto_worker_mode"))
        assertEquals("true", pref("velroto_timeline_leading_needs_local_workday"))
    }

    @Test
    fun aDueChecklistIsSubmitted() {
        signInAsAssistant()
        // The entry's status fetch ends first: ending after the start, it loads the checklists again
        // and closes the one opened.
        app.waitForText("Current status: Day not active")
        tap("Start Assistant Day")
        // Two checklists are due at the start; submitting one leaves "1 checklist(s) still due."
        app.waitForText("2 checklist(s) due.")
        tap("Open Due Checklist")
        listOf("Good", "Pass", "Not carried", "Submit Checklist").forEach(::tap)
        app.waitForText("1 checklist(s) still due.")
        // single() fails if zero or more than one submission arrived, so this also proves only one
        // was sent.
        val sent = synchronized(StandIn) { StandIn.state.checklistSubmissions.single() }
        assertEquals(listOf("CL-VEH", "AS01"), listOf(sent["templateId"], sent["employeeId"]))
    }

    @Test
    fun aDelegatedTaskIsStartedAndCompleted() {
        // The seeded tasks are cleared so that the single() check at the end finds only AT-9.
        synchronized(StandIn) { StandIn.state.assistantTasks.clear() }
        signInAsAssistant()
        // The tasks load on entry, right after the timeline status.
        app.waitForText("Current status: Day not active")
        app.waitForText("Refresh Tasks")
        // The leader delegates a task while the assistant's screen is open.
        synchronized(StandIn) {
            StandIn.state.assistantTasks += mutableMapOf<String, Any?>(
                "id" to "AT-9", "assignedToAssistantIds" to listOf("AS01"), "teamLeaderId" to "TL01",
                "title" to "Carry the ladders", "status" to "open",
            )
        }
        // The task was added after the entry load, so it only shows after an explicit refresh.
        tap("Refresh Tasks")
        app.waitForText("Carry the ladders")
        tap("Start Task")
        app.waitForText("Task started.")
        tap("Complete Task")
        app.waitForText("Task completed.")
        assertEquals("completed", synchronized(StandIn) { StandIn.state.assistantTasks.single()["status"] })
    }

    @Test
    fun withoutTheTimelineTheDayIsQueuedAndSynced() {
        // With the timeline off, the start is queued as a live event instead of sending timeline
        // transitions.
        StandIn.state.business["timelineEnabled"] = false
        signInAsAssistant()
        startWith("Thabo Nkosi")
        app.waitForText("Assistant day started and queued for live sync.")
        // The attachment to TL01 is already recorded before the pending event is synced.
        assertEquals("TL01", synchronized(StandIn) { StandIn.state.attachments["AS01"]?.get("teamLeaderId") })
        tap("Sync Pending Events (1)")
        app.waitForText("Live assistant events synced.")
        // Only after the sync does StandIn hold exactly one event, assistant_start_day.
        assertEquals(listOf("assistant_start_day"), synchronized(StandIn) { StandIn.state.events.map { it["eventType"] } })
    }

    @Test
    fun withoutTheTimelineTheDayDoesNotStartWithALeaderWhoDoesNotHoldTheAssistant() {
        StandIn.state.business["timelineEnabled"] = false
        // AS01 is seeded as attached to TL02, while the test tries to start with TL01.
        StandIn.state.attachments["AS01"] = mutableMapOf("assistantId" to "AS01", "teamLeaderId" to "TL02", "teamLeaderName" to "Lerato Dube")
        signInAsAssistant()
        startWith("Thabo Nkosi")
        app.waitForText("Currently attached to Lerato Dube.")
        // The refused start keeps no day id and sends no event.
        assertEquals("", pref("velroto_assistant_day_id"))
        assertTrue(synchronized(StandIn) { StandIn.state.events.isEmpty() })
    }
}
