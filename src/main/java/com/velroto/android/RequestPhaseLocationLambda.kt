/*
 * Callback behind the disclosure's Continue button: it closes the disclosure, then starts the
 * phase location permission request. It carries only references and hands every one of them to
 * requestPhaseLocationPermission. These include the permission launcher, the location provider,
 * the workday engine, the active workday store, the job, job card, workshop and navigation state,
 * and the error holder. The values are MutableState, SnapshotStateList and SnapshotStateMap
 * instances, so any writes made through them land in the Compose state the caller renders from.
 */
package com.velroto.android

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.velroto.android.data.ActiveWorkdayStore
import com.velroto.android.data.LocationProvider
import com.velroto.android.domain.JobStatus
import com.velroto.android.domain.WorkdayEngine

internal class RequestPhaseLocationLambda(
    private val showLocationDisclosure: MutableState<Boolean>,
    private val locationPermissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    private val locationProvider: LocationProvider,
    private val locationPermissionGranted: MutableState<Boolean>,
    private val engine: WorkdayEngine,
    private val activeStore: ActiveWorkdayStore,
    private val jobBeforePhotoIds: SnapshotStateList<String>,
    private val jobAfterPhotoIds: SnapshotStateList<String>,
    private val jobCardScanIds: SnapshotStateList<String>,
    private val jobCardFieldValues: SnapshotStateMap<String, String>,
    private val jobCardChecklistValues: SnapshotStateMap<String, Boolean>,
    private val jobCardRowValues: SnapshotStateMap<String, String>,
    private val currentView: MutableState<WorkdayView>,
    private val selectedWorkdayTab: MutableState<WorkdayTab>,
    private val selectedJobId: MutableState<String>,
    private val jobId: MutableState<String>,
    private val jobClient: MutableState<String>,
    private val jobSite: MutableState<String>,
    private val jobDesc: MutableState<String>,
    private val jobStatus: MutableState<JobStatus>,
    private val workshopCategory: MutableState<String>,
    private val workshopJob: MutableState<String>,
    private val workshopDesc: MutableState<String>,
    private val error: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // The disclosure is hidden before the request is started, so it stays closed whatever the
        // request does afterwards.
        showLocationDisclosure.value = false
        // Arguments map one to one by name. The only exception is the launcher, which is passed as
        // activityResultLauncher.
        requestPhaseLocationPermission(
            activityResultLauncher = locationPermissionLauncher,
            locationProvider = locationProvider,
            locationPermissionGranted = locationPermissionGranted,
            engine = engine,
            activeStore = activeStore,
            jobBeforePhotoIds = jobBeforePhotoIds,
            jobAfterPhotoIds = jobAfterPhotoIds,
            jobCardScanIds = jobCardScanIds,
            jobCardFieldValues = jobCardFieldValues,
            jobCardChecklistValues = jobCardChecklistValues,
            jobCardRowValues = jobCardRowValues,
            currentView = currentView,
            selectedWorkdayTab = selectedWorkdayTab,
            selectedJobId = selectedJobId,
            jobId = jobId,
            jobClient = jobClient,
            jobSite = jobSite,
            jobDesc = jobDesc,
            jobStatus = jobStatus,
            workshopCategory = workshopCategory,
            workshopJob = workshopJob,
            workshopDesc = workshopDesc,
            error = error,
        )
    }
}
