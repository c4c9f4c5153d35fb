package com.velroto.android.domain

import kotlinx.serialization.Serializable

@Serializable
data class DailyWorkRecord(
    val id: String,
    val employeeId: String,
    val dateMillis: Long,
    val assistantIds: List<String> = emptyList(),
    val vehicleId: String? = null,

    // Lists of various activities
    val workshops: List<WorkshopSegment> = emptyList(),
    val travels: List<TravelSegment> = emptyList(),
    val suppliers: List<SupplierSegment> = emptyList(),
    val fuels: List<FuelSegment> = emptyList(),
    val jobs: List<JobSegment> = emptyList(),
    val inspectionReports: List<InspectionReportSegment> = emptyList(),
    val vehicleChanges: List<VehicleChangeSegment> = emptyList(),
    val privateSegments: List<PrivateSegment> = emptyList(),
    val accommodation: AccommodationEntry? = null,

    // Start and end data
    val dayStartLocation: LatLng? = null,
    val dayEndLocation: LatLng? = null,
    val endNotes: String? = null,
    val startMileage: Double? = null,
    val endMileage: Double? = null
) {
    // Helper to compute total hours worked (excluding private time)
    fun getTotalHours(): Double {
        // Vehicle changes, private segments and accommodation are left out of the total.
        val seconds = workshops.sumOf { it.durationSeconds } +
            travels.sumOf { it.durationSeconds } +
            suppliers.sumOf { it.durationSeconds } +
            fuels.sumOf { it.durationSeconds } +
            jobs.sumOf { it.durationSeconds } +
            inspectionReports.sumOf { it.durationSeconds }
        // With empty lists this yields 0.0. For example, 5400 seconds gives 1.5 hours.
        return seconds / 3600.0
    }

    // Helper to compute distance automatically from travel segments
    fun getTotalDistanceKm(): Double {
        var meters = 0.0
        travels.forEach { meters += it.distanceTraveledMeters }
        // For example, 2500 meters gives 2.5 km. With no travels this yields 0.0.
        return meters / 1000.0
    }
}
