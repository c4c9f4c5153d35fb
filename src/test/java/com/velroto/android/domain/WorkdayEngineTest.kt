/*
 * Drives WorkdayEngine directly with millisecond timestamps and checks the DailyWorkRecord it
 * builds. A stop adds a segment only when a matching start came before it. The engine also tracks
 * the phase, a rolling mileage from the most recent reading, and a snapshot that can be serialised
 * and restored so that work carries on identically.
 */
package com.velroto.android.domain

import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class WorkdayEngineTest {
    /**
     * Starts use a and stops use b, so each assertion shows which location ended up in which
     * field.
     */
    private val a = LatLng(1.0, 2.0)
    private val b = LatLng(3.0, 4.0)

    private fun engine() = WorkdayEngine(DailyWorkRecord(id = "EMP:E1:0", employeeId = "E1", dateMillis = 0, vehicleId = "V1"))

    @Test
    fun eachStopRecordsItsStartAndStopUnderTheModelNames() {
        val engine = engine()
        engine.startWorkshop(1_000, "Fabrication", a)
        engine.stopWorkshop(2_000, "J1", "weld", b)
        engine.startTravel(3_000, 100.0, a)
        engine.stopTravel(4_000, 112.5, b)
        engine.startSupplier(5_000, a, 112.5)
        engine.stopSupplier(6_000, b, "Steel Co", 40.0, "bolts", "J1", 112.5, 113.0, listOf("r1"))
        engine.startFuel(7_000, a, 113.0)
        engine.stopFuel(8_000, b, litersFilled = 30.0, totalCost = 60.0, fuelStationName = "Shell", startMileage = 113.0, endMileage = 113.2)
        engine.startPrivate(9_000, "lunch", PrivateTimeCategory.workRelated, "call office", a)
        engine.stopPrivate(10_000, "ok", b)
        engine.endDay(120.0, "done", b)

        val record = engine.record
        assertEquals(WorkshopSegment(1_000, 2_000, a, b, "Fabrication", "J1", "weld"), record.workshops.single())
        // The travel went from mileage 100.0 to 112.5. A difference of 12.5 recorded as 12,500
        // meters means the readings are treated as kilometers.
        assertEquals(12_500.0, record.travels.single().distanceTraveledMeters, 0.0)
        // Supplier and fuel stops map start and stop to arrival and departure time and location.
        with(record.suppliers.single()) { assertEquals(listOf(5_000L, 6_000L, a, b), listOf(arrivalTime, departureTime, arrivalLocation, departureLocation)) }
        with(record.fuels.single()) { assertEquals(listOf(7_000L, 8_000L, a, b, "V1"), listOf(arrivalTime, departureTime, arrivalLocation, departureLocation, vehicleId)) }
        assertEquals("call office", record.privateSegments.single().workRelatedTask)
        assertEquals(b, record.dayEndLocation)
        assertEquals(WorkdayPhase.end, engine.phase)
        // The day's start mileage of 100 comes from the first travel start, not from the 120
        // passed to endDay.
        assertEquals(100.0, record.startMileage!!, 0.0)
    }

    @Test
    fun aSupplierOrFuelStopWithoutMileageKeepsTheRunningTravelsStartMileage() {
        val engine = engine()
        engine.startTravel(1_000, 100.0, a)
        engine.startSupplier(2_000, a)
        // Neither the supplier stop nor the fuel stop below gives a mileage, yet the running
        // travel must keep its start of 100.
        engine.stopSupplier(3_000, b, "Steel Co", null, null, null, null, null)
        engine.startFuel(4_000, a)
        engine.stopFuel(5_000, b, litersFilled = 30.0, totalCost = 60.0, fuelStationName = null, startMileage = null, endMileage = null)
        engine.stopTravel(6_000, 110.0, b)
        assertEquals(100.0, engine.record.travels.single().startMileage, 0.0)
    }

    @Test
    fun aStopWithoutItsStartRecordsNothing() {
        val engine = engine()
        engine.stopWorkshop(1_000)
        engine.stopTravel(1_000, 10.0)
        engine.stopJob(1_000, "x", JobStatus.complete, null)
        // Stops without a start leave the record equal to a fresh engine's record, and the phase
        // stays at start.
        assertEquals(engine().record, engine.record)
        assertEquals(WorkdayPhase.start, engine.phase)
    }

    @Test
    fun aRestoredSnapshotFinishesTheRunningJobAsTheOriginalWould() {
        val engine = engine()
        engine.startTravel(500, 50.0)
        engine.stopTravel(900, 60.0)
        engine.startJob(1_000, "J1", "Client", "Site", "fix pump", engine.rollingMileage!!, listOf("p1"), a, scheduleId = "S1", subtaskId = "T1")
        engine.pauseJob()
        val json = Json.encodeToString(WorkdayEngine.Snapshot.serializer(), engine.makeSnapshot())
        val restored = WorkdayEngine(Json.decodeFromString(WorkdayEngine.Snapshot.serializer(), json))

        assertTrue(restored.isJobRunning() && restored.isJobPaused())
        // Both engines get the same resume and stop, so only the snapshot round trip can explain a
        // difference.
        restored.resumeJob()
        engine.resumeJob()
        restored.stopJob(2_000, "fixed", JobStatus.complete, 61.0, location = b)
        engine.stopJob(2_000, "fixed", JobStatus.complete, 61.0, location = b)
        assertEquals(engine.record, restored.record)
        with(restored.record.jobs.single()) {
            assertEquals(listOf("J1", "S1", "T1", listOf("p1"), 60.0), listOf(jobId, scheduleId, subtaskId, photoBeforeIds, startMileage))
        }
        assertFalse(restored.isJobRunning())
    }

    @Test
    fun rollingMileagePrefersTheNewerOfLastTravelAndVehicleChange() {
        val engine = engine()
        engine.startTravel(1_000, 10.0)
        engine.stopTravel(2_000, 20.0)
        assertEquals(20.0, engine.rollingMileage!!, 0.0)
        // The vehicle changes at time 3,000 with reading 35. The travel that follows ends at
        // 5,000, so it is the newer of the two and sets the rolling mileage to 40.
        engine.changeVehicle(3_000, "V2", "swap", 35.0)
        engine.startTravel(4_000, 35.0)
        engine.stopTravel(5_000, 40.0)
        assertEquals(40.0, engine.rollingMileage!!, 0.0)
    }
}
