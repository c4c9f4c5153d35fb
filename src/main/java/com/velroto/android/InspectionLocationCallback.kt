/*
 * Records an inspection start at a captured point by setting its start time, location and running
 * flag, giving the report a default title, opening the inspection view and queuing an
 * inspection_started sync event.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState
import com.velroto.android.data.SyncManager
import com.velroto.android.domain.LatLng
import com.velroto.android.domain.WorkdayEngine

internal fun startInspectionAt(
    point: LatLng,
    engine: WorkdayEngine,
    inspectionStartedAt: MutableState<Long>,
    inspectionStartLocation: MutableState<LatLng?>,
    inspectionRunning: MutableState<Boolean>,
    inspectionReportTitle: MutableState<String>,
    jobId: MutableState<String>,
    syncManager: SyncManager,
    currentView: MutableState<WorkdayView>,
) {
    inspectionStartedAt.value = System.currentTimeMillis()
    inspectionStartLocation.value = point
    inspectionRunning.value = true
    // A user-typed title is kept; only a blank one is replaced, e.g. job id " J-12 " gives "J-12
    // Inspection Report".
    if (inspectionReportTitle.value.isBlank()) inspectionReportTitle.value = "${jobId.value.trim()} Inspection Report"
    currentView.value = WorkdayView.INSPECTION
    syncManager.queueWorkdayEvent(engine.record, "inspection_started", engine.phase.name)
}
