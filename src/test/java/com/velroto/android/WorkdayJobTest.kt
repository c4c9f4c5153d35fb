/*
 * Exercises the job view of a started day: the project start check, manual jobs, pause and resume,
 * subtask completion and blocking, additional work, progress reports, photos, the job card with a
 * signature, and calling the site. Tests enter through pickJob, and most then call startAndOpen to
 * start the job and return to it from HOME. Results are read from StandIn.state under its lock, or
 * from the stop_job event that stoppedJob fetches after delivering queued work. The tests that
 * stop without picking after photos first set afterPhotosEnabled to false in StandIn's app config,
 * before the day starts.
 */
package com.velroto.android

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeRight
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.Obj
import standin.StandIn
import standin.o
import standin.objs
import standin.text

/** The team leader's job views through MainActivity: TL01 against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class WorkdayJobTest : LeaderDayTestBase() {
    /** A started day, on the JOB view with [job] picked from the planned jobs. */
    private fun pickJob(job: String) {
        giveLocation()
        signIn()
        startDay()
        app.waitForText("Activities")
        tap("Job")
        pick("Planned job", job)
    }

    /** Starts the picked job and opens it again from HOME. */
    private fun startAndOpen() {
        tap("Start Job")
        app.waitForText("Job in progress")
        tap("Open")
        app.waitForText("Stop Job & Save")
    }

    /** Like pick, for a dropdown further down the view: it is scrolled into view first. */
    private fun choose(dropdown: String, option: String) {
        // Matches the dropdown by its label plus a colon as a substring, so it is found while it
        // also shows its current value.
        app.onNode(hasText("$dropdown:", substring = true) and hasClickAction()).performScrollTo().performClick()
        tap(option)
    }

    /** Ticks the [index]th checkbox of the view (they have no text of their own). */
    private fun tick(index: Int) = app.onAllNodes(isToggleable())[index].apply { performScrollTo() }.performClick()

    /**
     * Each transition is written as the action and then the subtask id, for example "start ST-1".
     */
    private fun transitions() = synchronized(StandIn) { StandIn.state.subtaskTransitions.map { it.text("action") + " " + it.text("subtaskId") } }

    private fun stoppedJob(): Obj {
        deliverQueuedWork()
        // Takes the last stop_job event, not simply the last event, and requires exactly one job
        // in that day.
        return storedEvents().last { it.first == "stop_job" }.second.objs("jobs").single()
    }

    @Test
    fun aPlannedJobStartsWithItsSubtaskAfterTheProjectCheck() {
        // J-1004 is refused by the project check, which shows its blocked reason.
        pickJob("J-1004 · Marina Apartments")
        tap("Start Job")
        app.waitForText("Waiting for structural sign-off.")
        // Switching the same view to J-1001 shows its subtask A1, and its start is allowed.
        choose("Planned job", "J-1001 · Marina Apartments")
        app.waitForText("Subtask: A1 · Isolate and drain")
        tap("Start Job")
        app.waitForText("Job in progress")
        // Starting the job also starts its subtask ST-1, and only that transition has happened so
        // far.
        assertEquals(listOf("start ST-1"), transitions())
        deliverQueuedWork()
        assertEquals("start_job", storedEvents().last().first)
    }

    @Test
    fun aManuallyEnteredJobStartsAndIsSavedWithItsId() {
        StandIn.state.appConfig!!["afterPhotosEnabled"] = false
        pickJob("Enter job manually")
        type("Job ID", "M-77")
        type("Client", "Walk-in client")
        type("Site", "Yard")
        type("Job description", "Gate motor fault")
        startAndOpen()
        tap("Stop Job & Save")
        app.waitForText("Activities")
        // The typed manual id is kept as the saved job's id.
        assertEquals("M-77", stoppedJob().text("jobId"))
    }

    @Test
    fun aJobPausesAnotherIsBegunAndThePausedOneResumes() {
        pickJob("J-1001 · Marina Apartments")
        startAndOpen()
        tap("Pause Job")
        app.waitForText("Activities")
        tap("Open")
        tap("Start Another Job")
        // The second job is abandoned with Back to Paused Job, and Resume Current Job continues
        // the first one.
        tap("Back to Paused Job")
        tap("Resume Current Job")
        app.waitForText("Pause Job")
        // The subtask follows the job: it is paused with it and started again on resume.
        assertEquals(listOf("start ST-1", "pause ST-1", "start ST-1"), transitions())
        deliverQueuedWork()
        // The last two day events must be pause_job and then resume_job, in that order.
        assertEquals(listOf("pause_job", "resume_job"), storedEvents().map { it.first }.takeLast(2))
    }

    @Test
    fun stoppingSubmitsTheSubtaskWithItsChecklistAndPhotoProof() {
        pickJob("J-1001 · Marina Apartments")
        startAndOpen()
        // The first two checkboxes are ticked before stopping, and the after photo is the only
        // photo given.
        tick(0)
        tick(1)
        tap("Manage Photos")
        tap("Pick After Photos")
        answerLastRequest(app.activity, pictureFile("after.png"))
        app.waitForText("After photos: 1")
        tap("Back to Workflow")
        tap("Stop Job & Save")
        app.waitForText("Activities")
        // The stop sends a submit transition whose single evidence entry has the requirementKey
        // isolation_photo.
        val submit = synchronized(StandIn) { StandIn.state.subtaskTransitions.last() }
        assertEquals("submit", submit.text("action"))
        assertEquals("isolation_photo", submit.o("body")!!.objs("evidence").single().text("requirementKey"))
        // After the submit, StandIn holds subtask ST-1 as completed.
        assertEquals("completed", synchronized(StandIn) { StandIn.state.subtask("ST-1")!!.text("status") })
        val job = stoppedJob()
        // The job is saved as complete, and each of its after-photo ids is a key in StandIn's
        // media.
        assertEquals("complete", job.text("status"))
        assertTrue(synchronized(StandIn) { job["photoAfterIds"] as List<*> }.all { it in StandIn.state.media })
    }

    @Test
    fun aStopWaitsForTheSubtaskProofUnlessTheSubtaskIsBlocked() {
        StandIn.state.appConfig!!["afterPhotosEnabled"] = false
        pickJob("J-1001 · Marina Apartments")
        startAndOpen()
        // Without the subtask checklist and proof, the stop is refused with a message.
        tap("Stop Job & Save")
        app.waitForText("Complete the required Subtask checklist and proof before stopping.")
        // Marking the subtask blocked with a reason lets the stop go through. The job is then
        // saved as returnRequired instead of complete.
        type("Blocker reason", "No isolation valve on the loop")
        tap("Mark Subtask Blocked")
        app.waitForText("Blocker recorded for A1.")
        tap("Stop Job & Save")
        app.waitForText("Activities")
        assertEquals(listOf("start ST-1", "block ST-1"), transitions())
        assertEquals("returnRequired", stoppedJob().text("status"))
    }

    @Test
    fun additionalWorkGoesToTheOffice() {
        pickJob("J-1002 · Dockside Offices")
        startAndOpen()
        tap("Record Additional Work")
        type("Short title", "Faulty detector")
        type("What was found?", "Detector 4 does not respond")
        choose("Next step", "Return visit required")
        tap("Send update to office")
        app.waitForText("Additional work sent to the office.")
        val work = synchronized(StandIn) { StandIn.state.additionalWork.single() }
        // Return visit required is sent as the disposition return_required, with
        // canCurrentVisitContinue false.
        assertEquals(listOf("J-1002", "return_required", false), listOf(work.text("jobId"), work.text("disposition"), work["canCurrentVisitContinue"]))
    }

    @Test
    fun progressIsReportedAndItsReceiptShownWhileAnInvalidQuantityIsRefused() {
        pickJob("J-1001 · Marina Apartments")
        startAndOpen()
        // Zero is refused with the positive-amount message, the same rule that
        // ProjectProgressRequest.create applies.
        type("Quantity added (m)", "0")
        tap("Save progress")
        app.waitForText("Enter a positive amount completed in this report.")
        // performTextReplacement replaces the field's text instead of appending to the 0 already
        // there.
        app.onNodeWithText("Quantity added (m)").performTextReplacement("5")
        tap("Save progress")
        app.waitForText("Progress saved for office review and delivery.")
        deliverQueuedWork()
        // Only after queued work is delivered does the report show its receipt, with the quantity
        // as 5.0 m and Accepted.
        app.waitForText("5.0 m · Accepted")
        synchronized(StandIn) {
            assertEquals(listOf("applied"), StandIn.state.progressReceipts.values.map { it.text("status") })
            // The receipt is applied, and the first milestone's actualQuantity is expected to read
            // 45.0 afterwards.
            assertEquals(45.0, StandIn.state.projects.single().objs("milestones").first()["actualQuantity"])
        }
    }

    @Test
    fun photosTakenInABatchAndPickedFromTheGalleryTravelWithTheJob() {
        pickJob("J-1002 · Dockside Offices")
        tap("Manage Photos")
        // With a batch of 2, a single tap of Take Before Photos starts two camera requests.
        app.onNodeWithText("Photos per camera batch").performTextReplacement("2")
        tap("Take Before Photos")
        // Each pass answers the next started camera request with a 32x24 bitmap in the data extra,
        // sent through the activity's result registry by its request code.
        repeat(2) {
            app.waitForIdle()
            val shot = shadowOf(app.activity).nextStartedActivityForResult
            val photo = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888)
            app.activity.activityResultRegistry.dispatchResult(shot.requestCode, Activity.RESULT_OK, Intent().putExtra("data", photo))
        }
        app.waitForText("Before photos: 2")
        tap("Pick After Photos")
        answerLastRequest(app.activity, pictureFile("after.png"))
        app.waitForText("After photos: 1")
        tap("Back to Workflow")
        startAndOpen()
        tap("Stop Job & Save")
        app.waitForText("Activities")
        val job = stoppedJob()
        // Two before photos and one after photo give three ids, and all of them must be in
        // StandIn's media.
        val photos = (job["photoBeforeIds"] as List<*>) + (job["photoAfterIds"] as List<*>)
        assertEquals(3, photos.size)
        assertTrue(synchronized(StandIn) { photos.all { it in StandIn.state.media } })
    }

    @Test
    fun aFilledJobCardWithASignatureTravelsWithTheStoppedJob() {
        StandIn.state.appConfig!!["afterPhotosEnabled"] = false
        pickJob("J-1002 · Dockside Offices")
        startAndOpen()
        tap("Open Job Card")
        type("Customer order no.", "PO-77")
        tick(0)
        tap("Customer signature · not signed")
        // A right swipe on the pad draws a stroke, so there is a signature to save.
        app.onNodeWithText("Sign here").performTouchInput { swipeRight() }
        tap("Save Signature")
        app.waitForText("Customer signature · signed")
        tap("Back to Workflow")
        tap("Stop Job & Save")
        app.waitForText("Activities")
        val card = stoppedJob().o("jobCardData")!!
        // Card values are keyed as section::field, and checklist values hold a boolean for each
        // item.
        assertEquals("PO-77", card.o("fieldValues")!!["Job details::Customer order no."])
        assertEquals(true, card.o("checklistValues")!!["Safety::Site risk assessed"])
        // The signature is stored as text: a signature: prefix followed by a media id, which must
        // be uploaded.
        val signature = card.o("fieldValues")!!.text("customerSignature").removePrefix("signature:")
        assertTrue(synchronized(StandIn) { signature in StandIn.state.media })
    }

    @Test
    fun callingTheSiteDialsTheJobsContact() {
        pickJob("J-1001 · Marina Apartments")
        tap("Call site · +27 21 555 0101")
        // An ACTION_DIAL intent only opens the dialer with the number. The number is carried as
        // the URI's scheme-specific part.
        val dial = shadowOf(app.activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("+27 21 555 0101", dial.data!!.schemeSpecificPart)
    }
}
