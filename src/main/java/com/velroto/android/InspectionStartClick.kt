/*
 * Guards the inspection start action. It checks that all four job fields are filled, that a
 * scheduled job is picked when the mode requires one, and that no planned-start lock message
 * applies. The first failure goes into the error state and stops the start. Only after every check
 * passes does it capture a current location and hand that point to startInspectionAt.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState
import com.velroto.android.data.LocationProvider
import com.velroto.android.data.SyncManager
import com.velroto.android.domain.LatLng
import com.velroto.android.domain.WorkdayEngine
import kotlinx.coroutines.CoroutineScope

internal fun requestInspectionStart(
    jobId: MutableState<String>,
    jobClient: MutableState<String>,
    jobSite: MutableState<String>,
    jobDesc: MutableState<String>,
    jobIdMode: String,
    selectedJobId: MutableState<String>,
    plannedStartLockMessage: String?,
    error: MutableState<String>,
    scope: CoroutineScope,
    locationCaptureInProgress: MutableState<Boolean>,
    locationProvider: LocationProvider,
    engine: WorkdayEngine,
    inspectionStartedAt: MutableState<Long>,
    inspectionStartLocation: MutableState<LatLng?>,
    inspectionRunning: MutableState<Boolean>,
    inspectionReportTitle: MutableState<String>,
    syncManager: SyncManager,
    currentView: MutableState<WorkdayView>,
) {
    // Any one blank field blocks the start, and whitespace-only values count as blank.
    if (jobId.value.isBlank() || jobClient.value.isBlank() || jobSite.value.isBlank() || jobDesc.value.isBlank()) {
        error.value = "Complete all job fields before starting an inspection."
        return
    }
    // The scheduled-job check applies only in the "planned_required" mode; other modes allow a
    // free-typed job.
    if (jobIdMode == "planned_required" && selectedJobId.value.isBlank()) {
        error.value = "Select a scheduled job before starting an inspection."
        return
    }
    // Any non-null lock message is shown as it stands and stops the start, whatever its text.
    plannedStartLockMessage?.let {
        error.value = it
        return
    }
    // No inspection state changes here directly; they happen only inside the callback, which
    // receives the captured point.
    withCurrentEventLocation(
        scope = scope,
        locationCaptureInProgress = locationCaptureInProgress,
        error = error,
        locationProvider = locationProvider,
        actionLabel = "Inspection start",
    ) { point ->
        startInspectionAt(
            point = point,
            engine = engine,
            inspectionStartedAt = inspectionStartedAt,
            inspectionStartLocation = inspectionStartLocation,
            inspectionRunning = inspectionRunning,
            inspectionReportTitle = inspectionReportTitle,
            jobId = jobId,
            syncManager = syncManager,
            currentView = currentView,
        )
    }
}
