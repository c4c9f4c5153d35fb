/*
 * Tracks one workday as a set of activities (workshop, travel, supplier visit, fuel stop, job,
 * private time) and a list of vehicle changes. Each start method stores a start time, location and
 * details in private fields and sets `phase`. The matching stop method builds a segment from those
 * fields, appends it to `record` through `copy`, clears the fields and sets `phase` back to start.
 * A stop call with no matching start returns without changing anything. `makeSnapshot` and the
 * `Snapshot` constructor carry the whole state, including any activity still open, so an engine
 * can be serialized and rebuilt.
 */
package com.velroto.android.domain

import kotlinx.serialization.Serializable

/**
 * Both `record` and `phase` can be seeded here. The private activity fields start empty unless the
 * `Snapshot` constructor fills them.
 */
class WorkdayEngine(
    seedRecord: DailyWorkRecord,
    initialPhase: WorkdayPhase = WorkdayPhase.start,
) {
    /**
     * Each change replaces the whole record with a copy rather than editing it in place, so a
     * caller should read this property again after every call.
     */
    var record: DailyWorkRecord = seedRecord
        private set

    /**
     * Only the latest start or stop call sets this. Several activities can be open at once, for
     * example travel and a supplier visit. Stopping any one of them sets the phase to start even
     * while another is still running.
     */
    var phase: WorkdayPhase = initialPhase
        private set

    // Placeholder location used when no position is available.
    private val unknown = LatLng(0.0, 0.0)

    /**
     * These three are set together by `startWorkshop` and cleared by `stopWorkshop`. A non-null
     * `workshopStart` is what `isWorkshopRunning` checks.
     */
    private var workshopStart: Long? = null
    private var workshopStartLocation: LatLng? = null
    private var workshopCategory: String? = null

    /**
     * travelStartMileage is shared by travel, supplier, fuel, job and vehicle changes. Whichever
     * of startTravel, startSupplier, startFuel, startJob or changeVehicle ran last with a mileage
     * sets it, and stopJob records it as the job's start mileage.
     */
    private var travelStartTime: Long? = null
    /**
     * `rollingMileage` reads this first. `stopTravel` clears it, and `stopJob` does not. So if
     * travel is stopped while a job runs, the job segment gets a null start mileage.
     */
    private var travelStartMileage: Double? = null
    private var travelStartLocation: LatLng? = null

    /**
     * A non-null arrival time means a supplier visit is open. Both fields are cleared by
     * `stopSupplier`.
     */
    private var supplierArrivalTime: Long? = null
    private var supplierArrivalLocation: LatLng? = null

    /**
     * A non-null arrival time means a fuel stop is open. Both fields are cleared by `stopFuel`.
     */
    private var fuelArrivalTime: Long? = null
    private var fuelArrivalLocation: LatLng? = null

    /**
     * A non-null `jobStartTime` marks a running job, paused or not. `startJob` sets all of these
     * fields, and `stopJob` clears all of them.
     */
    private var jobStartTime: Long? = null
    private var jobStartLocation: LatLng? = null
    private var jobId: String? = null
    private var jobScheduleId: String? = null
    private var jobSubtaskId: String? = null
    private var jobSubtaskRef: String? = null
    private var jobSubtaskTitle: String? = null
    private var jobProjectContextJson: String? = null
    private var jobProjectAccountScopeKey: String? = null
    private var jobClientName: String? = null
    private var jobSiteName: String? = null
    private var jobStartDescription: String? = null
    /**
     * This is replaced as a whole, never appended to, by `startJob` and
     * `updateActiveJobBeforePhotoIds`.
     */
    private var jobPhotoBeforeIds: List<String> = emptyList()
    private var jobPaused: Boolean = false

    /**
     * A non-null `privateStartTime` marks open private time. `stopPrivate` needs description and
     * category as well as the start time.
     */
    private var privateStartTime: Long? = null
    private var privateStartLocation: LatLng? = null
    private var privateDescription: String? = null
    private var privateCategory: PrivateTimeCategory? = null
    private var privateTask: String? = null

    /**
     * The primary constructor runs first and sets `record` and `phase`. This body then copies
     * every open-activity field, so a rebuilt engine can stop an activity that began before the
     * snapshot.
     */
    constructor(snapshot: Snapshot) : this(seedRecord = snapshot.record, initialPhase = snapshot.phase) {
        workshopStart = snapshot.workshopStart
        workshopStartLocation = snapshot.workshopStartLocation
        workshopCategory = snapshot.workshopCategory

        travelStartTime = snapshot.travelStartTime
        travelStartMileage = snapshot.travelStartMileage
        travelStartLocation = snapshot.travelStartLocation

        supplierArrivalTime = snapshot.supplierArrivalTime
        supplierArrivalLocation = snapshot.supplierArrivalLocation

        fuelArrivalTime = snapshot.fuelArrivalTime
        fuelArrivalLocation = snapshot.fuelArrivalLocation

        jobStartTime = snapshot.jobStartTime
        jobStartLocation = snapshot.jobStartLocation
        jobId = snapshot.jobId
        jobScheduleId = snapshot.jobScheduleId
        jobSubtaskId = snapshot.jobSubtaskId
        jobSubtaskRef = snapshot.jobSubtaskRef
        jobSubtaskTitle = snapshot.jobSubtaskTitle
        jobProjectContextJson = snapshot.jobProjectContextJson
        jobProjectAccountScopeKey = snapshot.jobProjectAccountScopeKey
        jobClientName = snapshot.jobClientName
        jobSiteName = snapshot.jobSiteName
        jobStartDescription = snapshot.jobStartDescription
        jobPhotoBeforeIds = snapshot.jobPhotoBeforeIds
        jobPaused = snapshot.jobPaused

        privateStartTime = snapshot.privateStartTime
        privateStartLocation = snapshot.privateStartLocation
        privateDescription = snapshot.privateDescription
        privateCategory = snapshot.privateCategory
        privateTask = snapshot.privateTask
    }

    /**
     * Each running check reads its start field, not `phase`, so it stays true while a different
     * activity owns the phase.
     */
    fun isWorkshopRunning() = workshopStart != null
    fun isTravelRunning() = travelStartTime != null
    fun isSupplierRunning() = supplierArrivalTime != null
    fun isFuelRunning() = fuelArrivalTime != null
    fun isJobRunning() = jobStartTime != null
    fun isJobPaused() = jobPaused
    fun isPrivateRunning() = privateStartTime != null
    val currentJobBeforePhotoIds: List<String>
        get() = jobPhotoBeforeIds
    val currentJobId: String?
        get() = jobId
    val currentJobScheduleId: String?
        get() = jobScheduleId
    val currentJobSubtaskId: String?
        get() = jobSubtaskId
    val currentJobSubtaskRef: String?
        get() = jobSubtaskRef
    val currentJobSubtaskTitle: String?
        get() = jobSubtaskTitle
    val currentJobProjectContextJson: String?
        get() = jobProjectContextJson
    val currentJobProjectAccountScopeKey: String?
        get() = jobProjectAccountScopeKey

    /**
     * The value is stored even when no job is running. `stopJob` and the next `startJob` overwrite
     * it.
     */
    fun updateCurrentJobProjectContext(value: String?) {
        jobProjectContextJson = value
    }

    // Latest known odometer reading: the running start mileage, otherwise the most recent
    // of the last travel end and the last vehicle change, falling back to the day's start.
    val rollingMileage: Double? get() {
        // This relies on the lists being in append order. The stop methods and `changeVehicle`
        // only ever add at the end.
        val lastTravel = record.travels.lastOrNull()
        val lastVehicleChange = record.vehicleChanges.lastOrNull()
        val lastVehicleChangeMileage = lastVehicleChange?.mileage
        travelStartMileage?.let { return it }
        // When both exist, the newer event wins. Example: travel ended at time 1000 with 150.0,
        // and a change at time 2000 recorded 80.0, so the result is 80.0. If that change had a
        // null mileage, or happened at time 500, the result is 150.0.
        if (lastTravel != null && lastVehicleChange != null) {
            return if (lastVehicleChange.changedAt > lastTravel.endTime) {
                lastVehicleChangeMileage ?: lastTravel.endMileage
            } else {
                lastTravel.endMileage
            }
        }
        // With only one kind of event present, a vehicle change with a mileage comes first. Next
        // is the last travel end, then the day's start mileage, and null if there are none.
        return lastVehicleChangeMileage ?: lastTravel?.endMileage ?: record.startMileage
    }

    /**
     * This must list every private state field, as must the `Snapshot` class and the `Snapshot`
     * constructor. A field missed in any of the three is lost when the engine is saved and
     * restored.
     */
    fun makeSnapshot() = Snapshot(
        phase = phase,
        record = record,
        workshopStart = workshopStart,
        workshopStartLocation = workshopStartLocation,
        workshopCategory = workshopCategory,
        travelStartTime = travelStartTime,
        travelStartMileage = travelStartMileage,
        travelStartLocation = travelStartLocation,
        supplierArrivalTime = supplierArrivalTime,
        supplierArrivalLocation = supplierArrivalLocation,
        fuelArrivalTime = fuelArrivalTime,
        fuelArrivalLocation = fuelArrivalLocation,
        jobStartTime = jobStartTime,
        jobStartLocation = jobStartLocation,
        jobId = jobId,
        jobScheduleId = jobScheduleId,
        jobSubtaskId = jobSubtaskId,
        jobSubtaskRef = jobSubtaskRef,
        jobSubtaskTitle = jobSubtaskTitle,
        jobProjectContextJson = jobProjectContextJson,
        jobProjectAccountScopeKey = jobProjectAccountScopeKey,
        jobClientName = jobClientName,
        jobSiteName = jobSiteName,
        jobStartDescription = jobStartDescription,
        jobPhotoBeforeIds = jobPhotoBeforeIds,
        jobPaused = jobPaused,
        privateStartTime = privateStartTime,
        privateStartLocation = privateStartLocation,
        privateDescription = privateDescription,
        privateCategory = privateCategory,
        privateTask = privateTask,
    )

    /**
     * This is ignored when no job is running, so photos cannot be attached to a job that has
     * already been stopped.
     */
    fun updateActiveJobBeforePhotoIds(photoIds: List<String>) {
        if (isJobRunning()) {
            jobPhotoBeforeIds = photoIds
        }
    }

    /**
     * Entries are trimmed, blanks are dropped and duplicates are removed, keeping first-seen
     * order. For example [" a", "a", " "] becomes ["a"].
     */
    fun updateAssistants(assistantIds: List<String>) {
        record = record.copy(
            assistantIds = assistantIds.map(String::trim).filter(String::isNotBlank).distinct(),
        )
    }

    /**
     * Calling this while a workshop is already open overwrites its start without recording a
     * segment.
     */
    fun startWorkshop(now: Long, category: String? = null, location: LatLng? = null) {
        workshopStart = now
        workshopStartLocation = location ?: unknown
        workshopCategory = category
        phase = WorkdayPhase.workshop
    }

    fun stopWorkshop(now: Long, jobId: String? = null, description: String? = null, location: LatLng? = null) {
        // Without an open workshop, nothing is recorded and the phase is left as it was.
        val start = workshopStart ?: return
        val segment = WorkshopSegment(
            start = start,
            end = now,
            startLocation = workshopStartLocation ?: unknown,
            endLocation = location ?: unknown,
            category = workshopCategory,
            jobId = jobId,
            description = description,
        )
        record = record.copy(workshops = record.workshops + segment)
        workshopStart = null
        workshopStartLocation = null
        workshopCategory = null
        phase = WorkdayPhase.start
    }

    /**
     * Only the first call of the day sets the record's start mileage. `changeVehicle` can also set
     * it first.
     */
    fun startTravel(now: Long, startingMileage: Double, location: LatLng? = null) {
        travelStartTime = now
        travelStartMileage = startingMileage
        travelStartLocation = location ?: unknown
        if (record.startMileage == null) {
            record = record.copy(startMileage = startingMileage)
        }
        phase = WorkdayPhase.travel
    }

    fun stopTravel(now: Long, endingMileage: Double, location: LatLng? = null) {
        // Both the start time and the start mileage must be present. `startSupplier` and
        // `startFuel` keep the mileage when none is passed, so that this check still passes.
        val start = travelStartTime ?: return
        val startMileage = travelStartMileage ?: return
        // The vehicle is taken when the trip stops. A vehicle change during the trip assigns the
        // whole segment to the new vehicle.
        val segment = TravelSegment(
            startTime = start,
            endTime = now,
            startLocation = travelStartLocation ?: unknown,
            endLocation = location ?: unknown,
            startMileage = startMileage,
            endMileage = endingMileage,
            vehicleId = record.vehicleId,
        )
        record = record.copy(travels = record.travels + segment)
        travelStartTime = null
        travelStartMileage = null
        travelStartLocation = null
        phase = WorkdayPhase.start
    }

    /**
     * Apart from the shared mileage, this leaves any running travel untouched, so travel stays
     * open across the visit.
     */
    fun startSupplier(now: Long, location: LatLng? = null, startMileage: Double? = null) {
        supplierArrivalTime = now
        supplierArrivalLocation = location ?: unknown
        // A passed mileage replaces any running travel's start mileage; without one it is kept, so
        // a later stopTravel still records its segment.
        travelStartMileage = startMileage ?: travelStartMileage
        phase = WorkdayPhase.supplier
    }

    fun stopSupplier(
        now: Long,
        location: LatLng? = null,
        supplierName: String,
        amountSpent: Double?,
        whatPurchased: String?,
        jobId: String?,
        startMileage: Double?,
        endMileage: Double?,
        photoReceiptIds: List<String> = emptyList(),
    ) {
        // The segment's mileages come from the arguments, not from the shared
        // `travelStartMileage`.
        val start = supplierArrivalTime ?: return
        val segment = SupplierSegment(
            arrivalTime = start,
            departureTime = now,
            arrivalLocation = supplierArrivalLocation ?: unknown,
            departureLocation = location ?: unknown,
            supplierName = supplierName,
            amountSpent = amountSpent,
            whatPurchased = whatPurchased,
            jobId = jobId,
            startMileage = startMileage,
            endMileage = endMileage,
            vehicleId = record.vehicleId,
            photoReceiptIds = photoReceiptIds,
        )
        record = record.copy(suppliers = record.suppliers + segment)
        supplierArrivalTime = null
        supplierArrivalLocation = null
        phase = WorkdayPhase.start
    }

    /**
     * This handles mileage the same way as `startSupplier`: a passed value replaces the shared
     * start mileage, and a null keeps it.
     */
    fun startFuel(now: Long, location: LatLng? = null, startMileage: Double? = null) {
        fuelArrivalTime = now
        fuelArrivalLocation = location ?: unknown
        travelStartMileage = startMileage ?: travelStartMileage
        phase = WorkdayPhase.fuel
    }

    fun stopFuel(
        now: Long,
        location: LatLng? = null,
        litersFilled: Double?,
        oilLiters: Double? = null,
        totalCost: Double,
        pricePerLiter: Double? = null,
        fuelStationName: String?,
        fuelUsageTarget: FuelUsageTarget = FuelUsageTarget.vehicle,
        fuelUsageLabel: String? = null,
        startMileage: Double?,
        endMileage: Double?,
        photoReceiptIds: List<String> = emptyList(),
    ) {
        val start = fuelArrivalTime ?: return
        // The label is trimmed, and a blank label becomes null. A vehicle id is stored only when
        // the fuel is for the vehicle, so fuel for another target carries no vehicle.
        val segment = FuelSegment(
            arrivalTime = start,
            departureTime = now,
            arrivalLocation = fuelArrivalLocation ?: unknown,
            departureLocation = location ?: unknown,
            startMileage = startMileage,
            endMileage = endMileage,
            litersFilled = litersFilled,
            oilLiters = oilLiters,
            totalCost = totalCost,
            pricePerLiter = pricePerLiter,
            fuelStationName = fuelStationName,
            fuelUsageTarget = fuelUsageTarget,
            fuelUsageLabel = fuelUsageLabel?.trim()?.takeIf { it.isNotEmpty() },
            vehicleId = record.vehicleId.takeIf { fuelUsageTarget == FuelUsageTarget.vehicle },
            photoReceiptIds = photoReceiptIds,
        )
        record = record.copy(fuels = record.fuels + segment)
        fuelArrivalTime = null
        fuelArrivalLocation = null
        phase = WorkdayPhase.start
    }

    /**
     * This overwrites any running job without recording it. It always sets the shared start
     * mileage and clears the paused flag.
     */
    fun startJob(
        now: Long,
        jobId: String,
        clientName: String,
        siteName: String,
        description: String,
        startMileage: Double,
        photoBeforeIds: List<String> = emptyList(),
        location: LatLng? = null,
        scheduleId: String? = null,
        subtaskId: String? = null,
        subtaskRef: String? = null,
        subtaskTitle: String? = null,
        projectContextJson: String? = null,
        projectAccountScopeKey: String? = null,
    ) {
        jobStartTime = now
        jobStartLocation = location ?: unknown
        this.jobId = jobId
        jobScheduleId = scheduleId
        jobSubtaskId = subtaskId
        jobSubtaskRef = subtaskRef
        jobSubtaskTitle = subtaskTitle
        jobProjectContextJson = projectContextJson
        jobProjectAccountScopeKey = projectAccountScopeKey
        jobClientName = clientName
        jobSiteName = siteName
        jobStartDescription = description
        travelStartMileage = startMileage
        jobPhotoBeforeIds = photoBeforeIds
        jobPaused = false
        phase = WorkdayPhase.job
    }

    fun stopJob(
        now: Long,
        description: String,
        status: JobStatus,
        endMileage: Double?,
        photoAfterIds: List<String> = emptyList(),
        jobCardPhotoIds: List<String> = emptyList(),
        jobCardData: JobSegment.JobCardData? = null,
        location: LatLng? = null,
    ) {
        // The start time, id, client and site must all be present, or nothing is recorded. A
        // missing start location falls back to the placeholder instead.
        val start = jobStartTime ?: return
        val startLoc = jobStartLocation ?: unknown
        val id = jobId ?: return
        val client = jobClientName ?: return
        val site = jobSiteName ?: return
        // The start mileage is read now, at stop time. Any later call to `startSupplier`,
        // `startFuel` or `changeVehicle` with a mileage will have replaced the value `startJob`
        // set.
        val segment = JobSegment(
            jobId = id,
            clientName = client,
            siteName = site,
            startDescription = jobStartDescription,
            endDescription = description,
            startTime = start,
            endTime = now,
            startLocation = startLoc,
            endLocation = location ?: unknown,
            startMileage = travelStartMileage,
            endMileage = endMileage,
            vehicleId = record.vehicleId,
            status = status,
            photoBeforeIds = jobPhotoBeforeIds,
            photoAfterIds = photoAfterIds,
            jobCardPhotoIds = jobCardPhotoIds,
            jobCardData = jobCardData,
            scheduleId = jobScheduleId,
            subtaskId = jobSubtaskId,
            subtaskRef = jobSubtaskRef,
            subtaskTitle = jobSubtaskTitle,
        )
        record = record.copy(jobs = record.jobs + segment)
        // Every job field is reset here, including the project context and the before-photo ids.
        // This makes `isJobRunning` false and leaves nothing for the next job to inherit.
        jobStartTime = null
        jobStartLocation = null
        jobId = null
        jobScheduleId = null
        jobSubtaskId = null
        jobSubtaskRef = null
        jobSubtaskTitle = null
        jobProjectContextJson = null
        jobProjectAccountScopeKey = null
        jobClientName = null
        jobSiteName = null
        jobStartDescription = null
        jobPhotoBeforeIds = emptyList()
        jobPaused = false
        phase = WorkdayPhase.start
    }

    /**
     * Reports have no start/stop pair: the caller supplies the start time and location, and the
     * current time becomes the end. The phase becomes start even while another activity, such as a
     * job, is still open.
     */
    fun addInspectionReport(
        now: Long,
        id: String,
        jobId: String,
        clientName: String,
        siteName: String?,
        reportTitle: String? = null,
        inspectionPurpose: String? = null,
        startDescription: String?,
        reportSummary: String? = null,
        inspectorName: String? = null,
        startTime: Long,
        startLocation: LatLng?,
        items: List<InspectionReportItem>,
        location: LatLng? = null,
    ) {
        val report = InspectionReportSegment(
            id = id,
            jobId = jobId,
            clientName = clientName,
            siteName = siteName,
            reportTitle = reportTitle,
            inspectionPurpose = inspectionPurpose,
            startDescription = startDescription,
            reportSummary = reportSummary,
            inspectorName = inspectorName,
            startTime = startTime,
            endTime = now,
            startLocation = startLocation ?: unknown,
            endLocation = location ?: unknown,
            items = items,
        )
        record = record.copy(inspectionReports = record.inspectionReports + report)
        phase = WorkdayPhase.start
    }

    /**
     * Pausing only sets the flag and the phase. `jobStartTime` is kept, so the segment from
     * `stopJob` spans any paused time.
     */
    fun pauseJob() {
        if (!isJobRunning()) return
        jobPaused = true
        phase = WorkdayPhase.start
    }

    /**
     * This does nothing when no job is running.
     */
    fun resumeJob() {
        if (!isJobRunning()) return
        jobPaused = false
        phase = WorkdayPhase.job
    }

    /**
     * Calling this while private time is already open overwrites it without recording a segment.
     */
    fun startPrivate(now: Long, description: String, category: PrivateTimeCategory, task: String?, location: LatLng? = null) {
        privateStartTime = now
        privateStartLocation = location ?: unknown
        privateDescription = description
        privateCategory = category
        privateTask = task
        phase = WorkdayPhase.privateTime
    }

    fun stopPrivate(now: Long, notes: String?, location: LatLng? = null) {
        // The start time, description and category are all required. The work-related task may be
        // null.
        val start = privateStartTime ?: return
        val startLoc = privateStartLocation ?: unknown
        val description = privateDescription ?: return
        val category = privateCategory ?: return
        val segment = PrivateSegment(
            startTime = start,
            endTime = now,
            startLocation = startLoc,
            endLocation = location ?: unknown,
            description = description,
            category = category,
            workRelatedTask = privateTask,
            notes = notes,
        )
        record = record.copy(privateSegments = record.privateSegments + segment)
        privateStartTime = null
        privateStartLocation = null
        privateDescription = null
        privateCategory = null
        privateTask = null
        phase = WorkdayPhase.start
    }

    /**
     * A blank target id is ignored completely: no change is recorded and the vehicle is not
     * switched. The change keeps its location nullable, unlike segments, which fall back to the
     * placeholder.
     */
    fun changeVehicle(now: Long, toVehicleId: String, reason: String?, mileage: Double?, location: LatLng? = null) {
        if (toVehicleId.isBlank()) return
        // The from-vehicle is read before the copy below switches the record's vehicle.
        val change = VehicleChangeSegment(
            changedAt = now,
            fromVehicleId = record.vehicleId,
            toVehicleId = toVehicleId,
            reason = reason,
            location = location,
            mileage = mileage,
        )
        record = record.copy(
            vehicleId = toVehicleId,
            vehicleChanges = record.vehicleChanges + change,
        )
        // A reading taken at the change becomes the shared start mileage. It is also the day's
        // start mileage if none was set yet.
        if (mileage != null) {
            travelStartMileage = mileage
            if (record.startMileage == null) {
                record = record.copy(startMileage = mileage)
            }
        }
    }

    /**
     * Running activities are not stopped or checked here. Their start fields stay set and can
     * still be stopped afterwards.
     */
    fun endDay(endMileage: Double?, notes: String?, location: LatLng? = null) {
        record = record.copy(
            endMileage = endMileage,
            endNotes = notes,
            dayEndLocation = location,
        )
        phase = WorkdayPhase.end
    }

    /**
     * A later call replaces the earlier entry.
     */
    fun setAccommodation(accommodation: AccommodationEntry) {
        record = record.copy(accommodation = accommodation)
    }

    /**
     * This is the serialized form of the full engine state. The schedule, subtask and project
     * fields have null defaults, so data without those keys still decodes.
     */
    @Serializable
    data class Snapshot(
        val phase: WorkdayPhase,
        val record: DailyWorkRecord,
        val workshopStart: Long?,
        val workshopStartLocation: LatLng?,
        val workshopCategory: String?,
        val travelStartTime: Long?,
        val travelStartMileage: Double?,
        val travelStartLocation: LatLng?,
        val supplierArrivalTime: Long?,
        val supplierArrivalLocation: LatLng?,
        val fuelArrivalTime: Long?,
        val fuelArrivalLocation: LatLng?,
        val jobStartTime: Long?,
        val jobStartLocation: LatLng?,
        val jobId: String?,
        val jobScheduleId: String? = null,
        val jobSubtaskId: String? = null,
        val jobSubtaskRef: String? = null,
        val jobSubtaskTitle: String? = null,
        val jobProjectContextJson: String? = null,
        val jobProjectAccountScopeKey: String? = null,
        val jobClientName: String?,
        val jobSiteName: String?,
        val jobStartDescription: String?,
        val jobPhotoBeforeIds: List<String>,
        val jobPaused: Boolean,
        val privateStartTime: Long?,
        val privateStartLocation: LatLng?,
        val privateDescription: String?,
        val privateCategory: PrivateTimeCategory?,
        val privateTask: String?,
    )
}
