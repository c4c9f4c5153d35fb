/*
 * Covers the inspection side of a started day: a free inspection report, a templated job
 * inspection, a QC inspection, material requisitions and deliveries, and due checklists, one of
 * them submitted offline. Job tests enter through openJob, which starts the day, opens a planned
 * job from the Jobs list by its position and switches to the Inspection view. Checklist tests
 * enter through openDueChecklist. Results are checked either in storedEvents after
 * deliverQueuedWork, or directly in StandIn.state, which is always read inside
 * synchronized(StandIn). Photos are supplied with answerLastRequest and checked with
 * assertUploaded.
 */
package com.velroto.android

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandIn
import standin.objs
import standin.strings

/** The team leader's inspections, site QC and materials, and workflow checklists (TL01, made pro). */
@RunWith(RobolectricTestRunner::class)
class WorkdayInspectionsTest : LeaderDayTestBase() {
    /** The day runs and the planned job [jobId] is open in the job view, as an inspection. */
    private fun openJob(jobId: String) {
        giveLocation()
        signIn()
        startDay()
        app.waitForText("Activities")
        tap("Jobs")
        // Once the list shows, the job is opened by its position in the list. indexOf gives -1 for
        // any id other than J-1001 or J-1002, and the node lookup then fails.
        app.waitForText("Open job")
        // The planned jobs are listed by date and time: J-1001, then J-1002.
        app.onAllNodes(hasText("Open job") and hasClickAction())[listOf("J-1001", "J-1002").indexOf(jobId)].performScrollTo().performClick()
        // The job view's heading begins with the id followed by a separator, which confirms that
        // the intended job opened.
        app.waitForText("$jobId · ")
        tap("Inspection")
    }

    @Test
    fun anInspectionReportIsSavedWithTheDay() {
        openJob("J-1002")
        tap("Start Inspection")
        app.waitForText("Inspection Report")
        type("Inspection purpose", "Quarterly compliance")
        tap("Pick Photos")
        answerLastRequest(app.activity, pictureFile("panel.png"))
        // The single picked photo becomes item 1 of the report, with one photo.
        app.waitForText("Item 1 · 1 photo(s)")
        type("Description", "Detector 4 loose")
        tap("Save Inspection Report")
        app.waitForText("Activities")
        deliverQueuedWork()
        // A saved report shows up as an inspection_report_saved event, and its day carries the
        // inspectionReports list.
        val (type, day) = storedEvents().last()
        assertEquals("inspection_report_saved", type)
        val report = day.objs("inspectionReports").single()
        // The title is the job id followed by Inspection Report, and the purpose is the typed
        // text.
        assertEquals(listOf("J-1002", "J-1002 Inspection Report", "Quarterly compliance"), listOf(report["jobId"], report["reportTitle"], report["inspectionPurpose"]))
        val item = report.objs("items").single()
        assertEquals("Detector 4 loose", item["description"])
        assertUploaded(item.strings("photoIds"))
    }

    @Test
    fun aTemplatedInspectionIsDraftedThenSubmittedForReview() {
        openJob("J-1001")
        tap("Job Inspections")
        app.waitForText("Electrical installation inspection v3")
        type("Supply voltage", "231")
        tap("Save draft")
        app.waitForText("Inspection draft saved.")
        // Save draft already writes a record to StandIn, tied to the job and its schedule
        // S-1001-1. The same record object is kept, and after submitting it is expected to read
        // submitted.
        val record = synchronized(StandIn) { StandIn.state.jobInspections.single() }
        assertEquals(listOf("J-1001", "S-1001-1", "draft"), listOf(record["jobId"], record["scheduleId"], record["state"]))
        // passes takes an index among all Pass buttons currently on screen, so the taps must stay
        // in this order.
        passes(0)
        tap("Yes")
        passes(1)
        tap("TN-S")
        tap("Gallery")
        answerLastRequest(app.activity, pictureFile("board.png"))
        app.waitForText("1 proof item(s)")
        tap("Submit for review")
        app.waitForText("Inspection submitted for office review.")
        synchronized(StandIn) {
            assertEquals("submitted", record["state"])
            // The photo answer is found by its questionKey board_photo. Its only evidence
            // reference must name uploaded media.
            val proof = record.objs("answers").single { it["questionKey"] == "board_photo" }.objs("evidenceRefs").single()
            assertUploaded(listOf(proof["referenceId"].toString()))
        }
    }

    @Test
    fun aQcInspectionIsSubmittedWithAPhoto() {
        openJob("J-1001")
        tap("Site QC & Materials")
        app.waitForText("Template: Pipework pressure test (L2)")
        (0..2).forEach(::passes)
        // The three Pass answers just given used indexes 0, 1 and 2. The name is then typed under
        // the ATG Supervisor sign-off, which becomes that sign-off's role.
        type("ATG Supervisor", "Mark Jacobs")
        tap("Gallery")
        answerLastRequest(app.activity, pictureFile("gauge.png"))
        app.waitForText("1 photo(s)")
        tap("Submit QC Inspection")
        app.waitForText("QC inspection submitted to the office.")
        synchronized(StandIn) {
            val inspection = StandIn.state.qcInspections.single()
            assertEquals(listOf("QC-PIPE", "submitted", "ATG Supervisor"), listOf(inspection["templateId"], inspection["status"], inspection.objs("signoffs").single()["role"]))
            assertUploaded(inspection.strings("photoIds"))
        }
    }

    @Test
    fun aRequisitionIsSubmittedAndTheListReloads() {
        openJob("J-1001")
        tap("Site QC & Materials")
        tap("Materials")
        // REQ-0001 already exists as ordered before anything is submitted. After the submit the
        // list reloads and shows the new one as REQ-0002, requested.
        app.waitForText("REQ-0001 · ordered")
        type("Material description", "Pressure gauge 0-16 bar")
        tap("Urgent")
        tap("Submit Requisition")
        app.waitForText("REQ-0002 · requested")
        // last() takes the newest requisition, the one after the existing REQ-0001.
        val requisition = synchronized(StandIn) { StandIn.state.requisitions.last() }
        assertEquals(listOf("J-1001", "urgent", "Pressure gauge 0-16 bar"), listOf(requisition["jobId"], requisition["urgency"], requisition.objs("items").single()["description"]))
    }

    @Test
    fun aDeliveryIsReceivedAgainstItsRequisition() {
        openJob("J-1001")
        tap("Site QC & Materials")
        tap("Materials")
        app.waitForText("REQ-0001 · ordered")
        type("Delivery note number", "DN-5521")
        tap("Pick Images")
        answerLastRequest(app.activity, pictureFile("note.png"))
        app.waitForText("1 photo(s)")
        tap("Receive Delivery")
        // Receiving the delivery moves REQ-0001 from ordered to delivered, and the typed note
        // number is stored as deliveredByNumber.
        app.waitForText("REQ-0001 · delivered")
        synchronized(StandIn) {
            val delivery = StandIn.state.deliveries.single()
            assertEquals("DN-5521", delivery["deliveredByNumber"])
            assertUploaded(delivery.strings("photoIds"))
        }
    }

    /** The day runs and the reminder opens its first due checklist, the vehicle check. */
    private fun openDueChecklist() {
        giveLocation()
        signIn()
        startDay()
        app.waitForText("Open Checklists")
        tap("Open Checklists")
        app.waitForText("Vehicle pre-use check")
        // Two of the three items are answered, so one is still open when each test continues.
        tap("Good")
        tap("Pass")
    }

    private fun submittedChecklists() = synchronized(StandIn) { StandIn.state.checklistSubmissions.map { it["templateId"] } }

    @Test
    fun aChecklistIsRefusedUntilEveryItemIsAnsweredThenSubmitted() {
        openDueChecklist()
        // With one item unanswered, the submit button is disabled.
        app.onNode(hasText("Submit Checklist") and hasClickAction()).assertIsNotEnabled()
        tap("Not carried")
        tap("Submit Checklist")
        // The count of one still due shows another checklist remains after this one.
        app.waitForText("1 checklist(s) still due.")
        val answers = synchronized(StandIn) { StandIn.state.checklistSubmissions.single().objs("answers").map { it["answerState"] } }
        // Not carried is recorded as not_applicable, and the two earlier answers as positive.
        assertEquals(listOf("positive", "positive", "not_applicable"), answers)
    }

    @Test
    fun aChecklistSubmittedOfflineStaysDoneAndIsDeliveredLater() {
        openDueChecklist()
        tap("Yes")
        // FakeHttp is closed when use ends, so the device is offline only while this submit runs.
        FakeHttp().use { offline ->
            offline.goOffline()
            tap("Submit Checklist")
            app.waitForText("Checklist saved on this device")
        }
        // Nothing reached StandIn while offline, although the view said the checklist was saved.
        assertEquals(emptyList<Any>(), submittedChecklists())
        // Recreating the activity checks that the saved checklist outlives it: it still counts as
        // done, and one other stays due.
        app.activityRule.scenario.recreate()
        app.waitForText("Activities")
        tap("Checklists")
        app.waitForText("1 checklist(s) due.")
        // Only the delivery of queued work sends the stored checklist, and it arrives as CL-VEH.
        deliverQueuedWork()
        assertEquals(listOf("CL-VEH"), submittedChecklists())
    }

    /** One photo, and the stand-in has it. */
    private fun assertUploaded(ids: List<String>) = synchronized(StandIn) {
        // Requires exactly one id, and every id must be a key in StandIn's media map.
        assertEquals(1, ids.size)
        assertTrue(StandIn.state.media.keys.containsAll(ids))
    }

    /**
     * The index counts Pass buttons in the semantics tree. performScrollTo brings the button on
     * screen before the click.
     */
    private fun passes(question: Int) =
        app.onAllNodes(hasText("Pass") and hasClickAction())[question].performScrollTo().performClick()
}
