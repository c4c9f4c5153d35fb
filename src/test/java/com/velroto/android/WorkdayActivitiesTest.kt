/*
 * Drives each non-job activity of a started day through the UI (travel, workshop, supplier, fuel
 * and meeting) and a vehicle change, then checks what reaches StandIn. startTheDay runs before
 * every test and leaves the app on the Activities view of an open day. Most tests follow the same
 * steps: start the activity, reopen it with Open, fill its form and stop it. Each test then calls
 * deliverQueuedWork before reading storedEvents. storedEvents yields pairs of event type and day
 * object, and the last pair's day holds the lists checked here, such as travels or fuels.
 */
package com.velroto.android

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandIn
import standin.objs
import standin.text

/** Each activity's start and stop, as the workday events that reach the stand-in. */
@RunWith(RobolectricTestRunner::class)
class WorkdayActivitiesTest : LeaderDayTestBase() {
    /**
     * Location, sign-in and day start are done in that order, and the wait makes sure the
     * Activities view is showing before any test taps.
     */
    @Before
    fun startTheDay() {
        giveLocation()
        signIn()
        startDay()
        app.waitForText("Activities")
    }

    /**
     * Keeps only the first element of each stored pair, the event type, so the order of events can
     * be compared as one list.
     */
    private fun eventTypes() = storedEvents().map { it.first }

    @Test
    fun travelRecordsItsMileage() {
        tap("Travel")
        tap("Start Travel")
        app.waitForText("Travel in progress")
        tap("Open")
        type("End mileage (km)", "12042")
        tap("Stop Travel")
        app.waitForText("Activities")
        // Queued work is delivered first so that storedEvents also holds the events of this
        // activity and not only the day's start.
        deliverQueuedWork()
        // The day's own start_day comes first, followed by exactly one start and one stop for the
        // activity.
        assertEquals(listOf("start_day", "start_travel", "stop_travel"), eventTypes())
        // single() fails if the day holds no travel entry or more than one, so a duplicated stop
        // would also fail here.
        val travel = storedEvents().last().second.objs("travels").single()
        // Only the end reading is typed. The start reading of 12000.0 is not entered in this test,
        // and the typed text 12042 arrives as the number 12042.0.
        assertEquals(listOf(12000.0, 12042.0), listOf(travel["startMileage"], travel["endMileage"]))
    }

    @Test
    fun workshopRecordsWhatWasDone() {
        tap("Workshop")
        tap("Start Workshop")
        app.waitForText("Workshop in progress")
        tap("Open")
        type("What was done", "Pump rebuilt")
        tap("Stop Workshop & Save")
        app.waitForText("Activities")
        deliverQueuedWork()
        assertEquals(listOf("start_day", "start_workshop", "stop_workshop"), eventTypes())
        val workshop = storedEvents().last().second.objs("workshops").single()
        // No category is chosen in this test, yet Fabrication is expected alongside the typed
        // description.
        assertEquals(listOf("Fabrication", "Pump rebuilt"), listOf(workshop["category"], workshop["description"]))
    }

    @Test
    fun aSupplierVisitKeepsItsScannedReceipt() {
        tap("Supplier")
        tap("Start Supplier")
        app.waitForText("Supplier in progress")
        tap("Open")
        type("Supplier name", "Coastal Pipes")
        type("Amount spent", "340.50")
        tap("Scan Receipt")
        // Feeds pictureFile("r.png") back as the result of the request that Scan Receipt started.
        // The view then counts one receipt.
        answerLastRequest(app.activity, pictureFile("r.png"))
        app.waitForText("Receipts: 1")
        tap("Stop Supplier & Save")
        app.waitForText("Activities")
        deliverQueuedWork()
        assertEquals(listOf("start_day", "start_supplier", "stop_supplier"), eventTypes())
        val supplier = storedEvents().last().second.objs("suppliers").single()
        // The typed text 340.50 is stored as the number 340.5.
        assertEquals(listOf("Coastal Pipes", 340.5), listOf(supplier["supplierName"], supplier["amountSpent"]))
        // The supplier entry holds exactly one receipt id. That id must also be a key in StandIn's
        // media, so the picture itself was uploaded and not just referenced. StandIn.state is read
        // under its lock.
        val receipt = (supplier["photoReceiptIds"] as List<*>).single().toString()
        assertTrue(synchronized(StandIn) { receipt in StandIn.state.media })
    }

    @Test
    fun aFuelStopNeedsItsCostAndKeepsItsReceipt() {
        tap("Fuel")
        tap("Start Fuel")
        app.waitForText("Fuel in progress")
        tap("Open")
        // The first stop is tapped with no cost entered. The save is refused with a prompt and the
        // fuel activity stays open for the cost to be filled in.
        tap("Stop Fuel & Save")
        app.waitForText("Enter the total cost.")
        type("Total cost", "820")
        type("Fuel filled (liters)", "40")
        tap("Scan Receipt")
        answerLastRequest(app.activity, pictureFile("r.png"))
        app.waitForText("Receipts: 1")
        tap("Stop Fuel & Save")
        app.waitForText("Activities")
        deliverQueuedWork()
        assertEquals(listOf("start_day", "start_fuel", "stop_fuel"), eventTypes())
        val fuel = storedEvents().last().second.objs("fuels").single()
        // The vehicle id V01 is not typed here. The fuel entry takes it from the day's vehicle.
        assertEquals(listOf(820.0, 40.0, "V01"), listOf(fuel["totalCost"], fuel["litersFilled"], fuel["vehicleId"]))
        val receipt = (fuel["photoReceiptIds"] as List<*>).single().toString()
        assertTrue(synchronized(StandIn) { receipt in StandIn.state.media })
    }

    @Test
    fun aMeetingIsRecordedAsWorkRelatedTime() {
        tap("Meeting")
        type("Description", "Site meeting")
        tap("Start Meeting")
        app.waitForText("Meeting in progress")
        tap("Open")
        type("Notes", "Agreed the pump layout")
        tap("Stop Meeting & Save")
        app.waitForText("Activities")
        deliverQueuedWork()
        // A meeting travels as start_private and stop_private events and is stored under
        // privateSegments, with the category workRelated.
        assertEquals(listOf("start_day", "start_private", "stop_private"), eventTypes())
        val meeting = storedEvents().last().second.objs("privateSegments").single()
        assertEquals(listOf("Site meeting", "workRelated", "Agreed the pump layout"), listOf(meeting["description"], meeting["category"], meeting["notes"]))
    }

    @Test
    fun aVehicleChangeMovesTheDayToTheNewVehicle() {
        // Change Vehicle is tapped twice: here it opens the form from Activities, and the second
        // tap confirms the change.
        tap("Change Vehicle")
        pick("Vehicle", "V02 · Isuzu D-Max (CA 654-321)")
        type("Reason", "Puncture")
        tap("Change Vehicle")
        app.waitForText("Activities")
        deliverQueuedWork()
        assertEquals(listOf("start_day", "vehicle_changed"), eventTypes())
        val day = storedEvents().last().second
        // The change must reach three places: the day's vehicleId, one vehicleChanges entry with
        // from, to and reason, and the velroto_vehicle_id preference kept on the device.
        assertEquals("V02", day.text("vehicleId"))
        assertEquals(listOf("V01", "V02", "Puncture"), day.objs("vehicleChanges").single().let { listOf(it["fromVehicleId"], it["toVehicleId"], it["reason"]) })
        assertEquals("V02", readPref(app.activity, "velroto_vehicle_id"))
    }
}
