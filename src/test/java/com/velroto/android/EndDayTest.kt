/*
 * Ends a team leader's day through LeaderDayTestBase: TL01 starts on V01 at 12000 km and ends at
 * 12180 km. The tests then check what StandIn stored and what the app keeps locally. The second
 * test shows that a night at accommodation leaves the next start blocked until the accommodation
 * details and a receipt are saved.
 */
package com.velroto.android

import androidx.test.core.app.ApplicationProvider
import com.velroto.android.data.ActiveWorkdayStore
import com.velroto.android.data.PendingAccommodationStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandIn
import standin.o

@RunWith(RobolectricTestRunner::class)
class EndDayTest : LeaderDayTestBase() {
    /**
     * Fills in the end form and saves it. Waiting for "Start mileage (km)" confirms the app is
     * back on the start screen before the caller checks anything.
     */
    private fun endDay(notes: String, stay: Boolean) {
        tap("End Day")
        type("End mileage (km)", "12180")
        type("Notes", notes)
        // The toggle is tapped only when asked; it is what makes the next start require
        // accommodation.
        if (stay) tap("Staying at accommodation tonight")
        tap("Save & send")
        app.waitForText("Start mileage (km)")
    }

    @Test
    fun theEndedDayIsUploadedAndTheStartScreenReturns() {
        giveLocation()
        signIn()
        startDay()
        app.waitForText("Activities")
        endDay("All jobs done", stay = false)
        val record = synchronized(StandIn) { StandIn.state.records.values.single() }
        // Mileages come back as doubles: 12000.0 typed at the start and 12180.0 typed at the end.
        assertEquals(listOf("TL01", 12000.0, 12180.0, "All jobs done"), listOf(record["employeeId"], record["startMileage"], record["endMileage"], record["endNotes"]))
        assertEquals("final_snapshot", storedEvents().last().first)
        // No active workday is left stored once the day has ended.
        assertNull(ActiveWorkdayStore(app.activity).getActiveWorkday())
        app.waitForText("is uploaded.")
    }

    @Test
    fun aNightAtAccommodationBlocksTheNextDayUntilItIsSaved() {
        giveLocation()
        signIn()
        startDay()
        app.waitForText("Activities")
        endDay("Staying over in Paarl", stay = true)
        startDay()
        app.waitForText("is required before this workday can continue.")
        // Saving with empty fields first shows the name error, proving the form is validated.
        tap("Save Accommodation")
        app.waitForText("Enter the accommodation name.")
        type("Accommodation name *", "Paarl Lodge")
        type("Town / city / area *", "Paarl")
        type("Accommodation amount *", "950")
        type("Subsistence amount *", "200")
        tap("Scan Receipt")
        // The receipt request is answered with one picture, so the count shows "Receipts: 1".
        answerLastRequest(app.activity, pictureFile("r.png"))
        app.waitForText("Receipts: 1")
        tap("Save Accommodation")
        app.waitForText("Activities")
        assertNull(PendingAccommodationStore(ApplicationProvider.getApplicationContext()).load("TL01"))
        // The saved event arrives after the screen returns, so the test waits for it rather than
        // reading at once.
        app.waitUntil(15_000) { storedEvents().any { it.first == "accommodation_saved" } }
        val stay = storedEvents().last { it.first == "accommodation_saved" }.second.o("accommodation")!!
        // Amounts typed as "950" and "200" are stored as 950.0 and 200.0.
        assertEquals(listOf("Paarl Lodge", "Paarl", 950.0, 200.0), listOf(stay["accommodationName"], stay["location"], stay["amount"], stay["subsistenceAmount"]))
    }
}
