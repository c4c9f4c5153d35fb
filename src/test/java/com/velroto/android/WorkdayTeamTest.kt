/*
 * Drives the Assistance and Messages tabs of a started day, using StandIn's assistants AS01 and
 * AS02 and leaders TL01 and TL02. It covers attaching, releasing, transferring, dropping off on
 * the timeline, joining another leader, delegating tasks and reading office messages. openTab
 * starts the day, optionally with named assistants, and opens a tab. An assistant's buttons are
 * found as a clickable text with a sibling showing that assistant's name, and tapFor waits up to
 * 15 seconds for one. holder reads which leader StandIn records as holding an assistant code.
 */
package com.velroto.android

import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandIn
import standin.o
import standin.obj
import standin.strings
import standin.text

/** The ASSISTANCE and MESSAGES tabs of TL01's day, against the stand-in's AS01 (Sipho) and AS02 (Naledi). */
@RunWith(RobolectricTestRunner::class)
class WorkdayTeamTest : LeaderDayTestBase() {
    private fun openTab(tab: String, vararg assistants: String) {
        giveLocation()
        signIn()
        startDay(*assistants)
        // When assistants are chosen at the start, the day asks to start them before Activities
        // shows.
        if (assistants.isNotEmpty()) {
            app.waitForText("Start Assistants Now")
            tap("Start Assistants Now")
        }
        app.waitForText("Activities")
        tap(tab)
    }

    /**
     * The sibling match ties a button to one assistant's card, since each card shows its own
     * Attach, Release or Transfer.
     */
    private fun button(name: String, text: String) = hasText(text) and hasClickAction() and hasAnySibling(hasText(name))

    private fun waitFor(name: String, text: String) =
        app.waitUntil(15_000) { app.onAllNodes(button(name, text)).fetchSemanticsNodes().isNotEmpty() }

    /** Taps [text] on the card of the assistant named [name], once it shows. */
    private fun tapFor(name: String, text: String) {
        waitFor(name, text)
        val node = app.onNode(button(name, text))
        // performScrollTo throws when the node has no scrollable parent. The failure is ignored
        // and the click still runs.
        runCatching { node.performScrollTo() }
        node.performClick()
    }

    /** [pick] for a dropdown further down the tab. */
    private fun choose(dropdown: String, option: String) {
        // Only scrolls the dropdown into view; pick then opens it and chooses the option.
        app.onNode(hasText("$dropdown:", substring = true) and hasClickAction()).performScrollTo()
        pick(dropdown, option)
    }

    /**
     * Returns null when StandIn holds no attachment for the code.
     */
    private fun holder(code: String) = synchronized(StandIn) { StandIn.state.attachments[code]?.text("teamLeaderId") }

    @Test
    fun withoutTheTimelineAnAssistantIsAttachedAndReleased() {
        // With the timeline off, attaching and releasing are expected to produce assistant_joined
        // and assistant_released day events.
        StandIn.state.business["timelineEnabled"] = false
        openTab("Assistance")
        tapFor("Naledi Khumalo", "Attach")
        // Waits on StandIn's attachment instead of the screen, because the card may change before
        // the server does.
        app.waitUntil(15_000) { holder("AS02") == "TL01" }
        tapFor("Naledi Khumalo", "Release")
        app.waitUntil(15_000) { holder("AS02") == null }
        deliverQueuedWork()
        val team = storedEvents().filter { it.first.startsWith("assistant_") }.map { it.first to it.second["assistantIds"] }
        // Each event carries the assistant ids attached at that moment: AS02 after joining, and
        // none after the release.
        assertEquals(listOf("assistant_joined" to listOf("AS02"), "assistant_released" to emptyList<String>()), team)
    }

    @Test
    fun anAssistantWithAnotherLeaderIsRefused() {
        // AS02 is already attached to TL02 for today, so TL01's attach is refused and TL02 keeps
        // the attachment.
        StandIn.state.attachments["AS02"] = obj(
            "assistantId" to "AS02", "teamLeaderId" to "TL02", "teamLeaderName" to "Lerato Dube", "workDate" to LocalDate.now().toString(),
        )
        openTab("Assistance")
        app.waitForText("Day not active")
        tapFor("Naledi Khumalo", "Attach")
        app.waitForText("AS02 is attached to Lerato Dube. That leader must release or transfer them first.")
        assertEquals("TL02", holder("AS02"))
    }

    @Test
    fun anAssistantIsTransferredToAnotherLeader() {
        openTab("Assistance", "Sipho Mokoena")
        tapFor("Sipho Mokoena", "Transfer")
        pick("New team leader", "Lerato Dube")
        type("Reason", "Needed at Dockside")
        tap("Confirm Transfer")
        waitFor("Sipho Mokoena", "Attach")
        // The transfer moves AS01 to TL02, the card goes back to Attach, and the typed reason is
        // kept on the last team action.
        assertEquals("TL02", holder("AS01"))
        assertEquals("Needed at Dockside", synchronized(StandIn) { StandIn.state.teamActions.last().text("reason") })
    }

    @Test
    fun anAssistantJoinedOnTheTimelineIsDroppedOffForABreakAndCanBeFetched() {
        openTab("Assistance")
        app.waitForText("Day not active")
        tapFor("Naledi Khumalo", "Attach")
        tapFor("Naledi Khumalo", "Drop Off")
        // Dropping off to an unpaid break detaches AS02 and opens a timeline segment with a gps
        // start location. The card then offers Fetch / Rejoin.
        pick("Destination", "Break — unpaid")
        tap("Confirm Drop Off")
        app.waitForText("Drop-off saved. This employee is now working with the selected destination.")
        val segment = synchronized(StandIn) { StandIn.state.timelines["AS02"]!!.o("currentSegment")!! }
        assertEquals(listOf("break", "unpaid", "Unpaid break"), listOf("contextType", "paidStatus", "destinationLabel").map(segment::text))
        assertEquals("gps", segment.o("startLocation")!!.text("source"))
        assertEquals(null, holder("AS02"))
        waitFor("Naledi Khumalo", "Fetch / Rejoin")
    }

    @Test
    fun aDropOffTheServerRefusesIsShownAndTheAssistantStays() {
        openTab("Assistance")
        app.waitForText("Day not active")
        tapFor("Naledi Khumalo", "Attach")
        tapFor("Naledi Khumalo", "Drop Off")
        // The timeline moved on elsewhere, so the server refuses the card's revision.
        synchronized(StandIn) { StandIn.state.timelines["AS02"]!!["revision"] = 9L }
        // The card still holds the older revision, so the drop-off is refused, the message shows
        // and AS02 stays with TL01.
        tap("Confirm Drop Off")
        app.waitForText("The employee timeline changed elsewhere")
        assertEquals("TL01", holder("AS02"))
    }

    @Test
    fun theLeaderJoinsAnotherLeaderAndGoesOnAsAssistant() {
        openTab("Assistance")
        choose("Team leader", "Lerato Dube")
        tap("Join as Assistant")
        app.waitForText("Current status: With Lerato Dube")
        app.waitForText("Day active")
        // Joining makes TL01 an attachment held by TL02, as an assistant would be.
        assertEquals("TL02", holder("TL01"))
        deliverQueuedWork()
        // TL01's own day then holds only start_day and final_snapshot.
        assertEquals(listOf("start_day", "final_snapshot"), storedEvents().map { it.first })
    }

    @Test
    fun aDelegatedTaskIsListedForTheAssistant() {
        openTab("Assistance")
        choose("Job", "J-1002 · Dockside Offices")
        type("Instructions", "Bring the long ladder.")
        tap("Naledi Khumalo")
        tap("Send Task")
        app.waitForText("Task sent: Help with J-1002.")
        // The task is found by its assignee list containing AS02. Its title is built from Help
        // with and the job id.
        val task = synchronized(StandIn) { StandIn.state.assistantTasks.single { "AS02" in it.strings("assignedToAssistantIds") } }
        assertEquals(
            listOf("Help with J-1002", "J-1002", "TL01", "Bring the long ladder.", "open"),
            listOf("title", "jobId", "teamLeaderId", "instructions", "status").map(task::text),
        )
    }

    @Test
    fun theOfficeMessagesAndRemindersShow() {
        openTab("Messages")
        app.waitForText("Collect the spare pump seals from the workshop.")
        app.waitForText("Working at heights refresher before leaving the yard.")
        app.waitForText("Submit mileage log")
    }
}
