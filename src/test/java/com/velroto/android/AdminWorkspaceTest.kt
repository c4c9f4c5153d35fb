package com.velroto.android

import android.content.Intent
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandIn
import standin.now
import standin.obj

@RunWith(RobolectricTestRunner::class)
class AdminWorkspaceTest {
    private val app = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(HostRule()).around(app)

    /** TL01 out on the road, and his synced day: 9.5 hours, two finished jobs, one without an after photo. */
    private fun workedDay() = synchronized(StandIn) {
        val at = now()
        StandIn.state.tierDays["TL01"] = obj("id" to "D1", "employeeCode" to "TL01", "startedAt" to at, "lastAt" to at,
            "activities" to mutableListOf(obj("kind" to "travel", "startedAt" to at)))
        val jobs = listOf("J-1001" to listOf("a1"), "J-1002" to listOf()).mapIndexed { i, (id, after) ->
            obj("jobId" to id, "status" to "complete", "endTime" to java.time.Instant.now().minusSeconds(60L * i).toString(), "startDescription" to id,
                "photoBeforeIds" to listOf("b$i"), "photoAfterIds" to after)
        }
        StandIn.state.records["R1"] = obj("id" to "R1", "employeeId" to "TL01", "date" to at, "totalHours" to 9.5, "jobs" to jobs)
    }

    private fun signInTo(tab: String) {
        app.signIn("manager@harbourline.example", "manager-pass")
        app.waitForText("Employees active")
        app.onNodeWithText(tab).performClick()
    }

    private fun click(text: String) = app.onNode(hasText(text) and hasClickAction()).performScrollTo().performClick()

    @Test
    fun dashboardCountsTheStandInsDataAndALoginWithoutTheManagerRoleGetsTheError() {
        workedDay()
        synchronized(StandIn) { StandIn.state.jobs[2]["status"] = "in_progress" }
        signInTo("Home")
        app.waitUntil(15_000) { app.onAllNodes(hasText("Records to review") and hasText("2")).fetchSemanticsNodes().isNotEmpty() }
        app.onNode(hasText("Employees active") and hasText("1")).assertExists()
        app.onNode(hasText("Jobs in progress") and hasText("1")).assertExists()
        app.onNode(hasText("Missing after photo") and hasText("1")).assertExists()

        app.onNodeWithText("More").performClick()
        click("Employee Workspace")
        synchronized(StandIn) { StandIn.state.account("MGR01")!!["roles"] = listOf("team_leader") }
        app.waitForText("Management Workspace")
        app.onNodeWithText("Management Workspace").performClick()
        app.waitForText("Check that this login still has the Manager role.")
    }

    @Test
    fun createFormRefusesAJobWithoutTitleThenCreatesItAndListsIt() {
        signInTo("Jobs")
        click("Create job")
        app.onNodeWithText("Client / property").performTextInput("Quay Hotel")
        app.onNodeWithText("Address").performTextInput("1 Quay Street")
        app.onNodeWithText("Save job").performScrollTo().assertIsNotEnabled()
        app.onNodeWithText("Job title").performTextInput("Geyser swap")
        app.onNodeWithText("Date").performTextReplacement("tomorrow")
        click("Save job")
        app.waitForText("scheduledDate must be a date (yyyy-MM-dd).")
        app.onNodeWithText("Date").performScrollTo().performTextReplacement("2030-01-02")
        click("Save job")
        app.waitForText("2030-01-02 08:00 · 120 min · medium")
        val job = synchronized(StandIn) { StandIn.state.createdJobs.single() }
        assertEquals(listOf("Quay Hotel", "Geyser swap", "2030-01-02"), listOf(job["clientName"], job["title"], job["scheduledDate"]))
    }

    @Test
    fun reviewApprovesOneJobAndSendsTheOtherBackForRework() {
        workedDay()
        signInTo("Review")
        app.waitForText("Open review")
        app.onAllNodes(hasText("Open review") and hasClickAction())[0].performScrollTo().performClick()
        click("Approve")
        app.waitUntil(15_000) { synchronized(StandIn) { StandIn.state.reviews.size == 1 } }
        app.waitForText("Open review")
        app.onAllNodes(hasText("Open review") and hasClickAction())[1].performScrollTo().performClick()
        app.onNodeWithText("Review comment").performTextInput("After photo missing")
        click("Send back for rework")
        app.waitUntil(15_000) { synchronized(StandIn) { StandIn.state.reviews.size == 2 } }
        app.waitUntil(15_000) { app.onAllNodesWithText("rework").fetchSemanticsNodes().isNotEmpty() }
        val reviews = synchronized(StandIn) { StandIn.state.reviews.mapValues { it.value["status"] to it.value["comment"] } }
        assertEquals(mapOf("J-1001" to ("approved" to ""), "J-1002" to ("rework" to "After photo missing")), reviews)
    }

    @Test
    fun rescheduleStoresTheNewTimeAndEmployee() {
        signInTo("Jobs")
        app.waitForText("Pump replacement")
        app.onAllNodes(hasText("Reschedule") and hasClickAction())[0].performScrollTo().performClick()
        app.onNodeWithText("Time").performScrollTo().performTextReplacement("10:15")
        click("Assign to: Thabo Nkosi")
        app.onNodeWithText("Lerato Dube").performClick()
        click("Save schedule")
        app.waitForText("10:15 · 240 min")
        val to = synchronized(StandIn) { StandIn.state.scheduleChanges.single() }["to"] as Map<*, *>
        assertEquals(listOf("10:15", listOf("TL02")), listOf(to["scheduledTime"], to["assignedEmployeeCodes"]))
    }

    @Test
    fun moreShowsTheWeeksTimesheetHours() {
        workedDay()
        signInTo("More")
        app.waitForText("8.0 h regular · 1.5 h overtime")
        app.onNodeWithText("1 days · Pending review").assertExists()
    }

    @Test
    fun callSiteDialsTheJobsContactNumber() {
        signInTo("Jobs")
        app.waitForText("Pump replacement")
        app.onAllNodesWithText("Call site · +27 21 555 0101")[0].performScrollTo().performClick()
        val intent = shadowOf(app.activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, intent.action)
        assertEquals("+27 21 555 0101", intent.data!!.schemeSpecificPart)
    }
}
