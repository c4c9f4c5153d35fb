/*
 * Runs the tier workday that TL01 reaches without the pro tier, from "Start Day" to the "Command
 * Deck". The tests check what StandIn records for activities and scanned documents. The app must
 * refuse a job photo when the server files the Job under no job id, and refuse a start without a
 * location fix; in both cases nothing is stored.
 */
package com.velroto.android

import android.Manifest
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
import org.robolectric.Shadows.shadowOf
import standin.StandIn
import standin.objs

@RunWith(RobolectricTestRunner::class)
class TierWorkdayTest {
    private val app = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(HostRule()).around(app)

    private fun tap(text: String) = app.onNode(hasText(text) and hasClickAction()).performScrollTo().performClick()

    @Test
    fun aTierDayRecordsAnActivityAndAScannedDocument() {
        giveLocation()
        app.signIn("thabo@harbourline.example", "tl01-pass")
        app.waitForText("Starting captures validated boundary GPS")
        tap("Start Day")
        app.waitForText("Command Deck")
        tap("Travel")
        tap("Start Travel")
        app.waitForText("travel")
        // The start and the first activity reach StandIn as two events, in this order.
        val started = synchronized(StandIn) { StandIn.state.events.map { it["eventType"] } }
        assertEquals(listOf("start_day", "activity_started"), started)

        tap("Job card")
        // The scan is answered with one picture page, and exactly one job_card media item must
        // result.
        answerLastRequest(app.activity, pictureFile("page-1.png"))
        app.waitForText("PDF saved to the Console.")
        val scans = synchronized(StandIn) { StandIn.state.media.values.filter { it["captureKind"] == "job_card" } }
        assertEquals(1, scans.size)
    }

    @Test
    fun aJobPhotoIsNotSavedWithoutItsJob() {
        giveLocation()
        app.signIn("thabo@harbourline.example", "tl01-pass")
        app.waitForText("Starting captures validated boundary GPS")
        tap("Start Day")
        app.waitForText("Command Deck")
        tap("Job")
        tap("Start Job")
        app.waitForText("Job photo")
        // A server that files the Job under no job id.
        synchronized(StandIn) { StandIn.state.tierDays["TL01"]!!.objs("activities").last().remove("jobId") }
        tap("Refresh")
        app.waitForText("Workday refreshed.")
        tap("Job photo")
        answerLastRequest(app.activity, pictureFile("photo.png"))
        app.waitForText("Open a Job before saving a job photo.")
        // The refused photo must leave StandIn's media empty.
        assertTrue(synchronized(StandIn) { StandIn.state.media.isEmpty() })
    }

    @Test
    fun aDayDoesNotStartWithoutALocationFix() {
        // Location permission is granted but no fix is set, unlike giveLocation, so the start must
        // be refused with no event stored.
        shadowOf(app.activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        app.signIn("thabo@harbourline.example", "tl01-pass")
        app.waitForText("Starting captures validated boundary GPS")
        tap("Start Day")
        app.waitForText("Enable location access and try again.")
        assertTrue(synchronized(StandIn) { StandIn.state.events.isEmpty() })
    }
}
