package com.velroto.android.data

import com.velroto.android.domain.WorkdayEngine
import com.velroto.android.domain.WorkdayPhase
import kotlinx.serialization.Serializable

/**
 * Snapshot of the in-progress workday state.
 */
@Serializable
data class ActiveWorkdayState(
    val employeeId: String,
    val vehicleId: String,
    val assistantIds: List<String> = emptyList(),
    val startMileage: Double,
    val phase: WorkdayPhase,
    /** Screen to reopen, "HOME" by default. */
    val currentView: String = "HOME",
    /** Selected tab within the home screen, "WORKFLOW" by default. */
    val selectedTab: String = "WORKFLOW",
    val engineSnapshot: WorkdayEngine.Snapshot? = null,
    // Photo ids attached to the current job.
    val jobBeforePhotoIds: List<String> = emptyList(),
    val jobAfterPhotoIds: List<String> = emptyList(),
    val jobCardPhotoIds: List<String> = emptyList(),
    val jobSelectedJobId: String = "",
    // Details of the current job.
    val jobId: String = "",
    val jobClientName: String = "",
    val jobSiteName: String = "",
    val jobDescription: String = "",
    val jobStatus: String = "",
    // Job card form data entered by the user.
    val jobCardFieldValues: Map<String, String> = emptyMap(),
    val jobCardChecklistValues: Map<String, Boolean> = emptyMap(),
    val jobCardRowValues: Map<String, String> = emptyMap(),
    // Workshop repair: category, job id and description.
    val workshopCategory: String = "",
    val workshopJobId: String = "",
    val workshopDescription: String = ""
)
