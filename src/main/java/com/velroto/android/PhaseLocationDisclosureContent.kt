/*
 * Renders the disclosure shown before location permission is requested for phase actions: a
 * heading, two explanatory texts, and a Continue and a Not now button. The class is a composable
 * function object that takes a ColumnScope, so it can be passed wherever column content is
 * expected. It ignores that scope and lays out its own padded Column. Continue builds a
 * RequestPhaseLocationLambda from every held reference, and that lambda hides the disclosure and
 * starts the permission request. Not now uses PhaseLocationDeclinedLambda, which hides the
 * disclosure and sets the error message. Every value is held by reference, so both callbacks write
 * into the same Compose state the caller renders from.
 */
package com.velroto.android

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velroto.android.data.ActiveWorkdayStore
import com.velroto.android.data.LocationProvider
import com.velroto.android.domain.JobStatus
import com.velroto.android.domain.WorkdayEngine

/**
 * Holds the launcher, provider, engine, store and all job, job card, workshop and navigation state
 * only to forward them unchanged to the button callbacks. None of these values is read in this
 * class.
 */
internal class PhaseLocationDisclosureContent(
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
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        // Content goes in a nested Column with 20 dp padding and 12 dp gaps between its children.
        Column(
            modifier = Modifier.padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(
                text = "Enable phase locations",
                color = DDModernNavy,
                fontSize = 26.sp,
                fontWeight = FontWeight.Black,
            )
            Text(
                text = "DD Work Record requests one fresh location when you start or stop a work phase, such as Travel, Job, Fuel, Supplier, Workshop, Inspection, Private time, vehicle changes, and End Day.",
                color = DDModernSlate,
                fontWeight = FontWeight.Bold,
            )
            Text(
                text = "DD does not continuously track your route or collect locations in the background between phase actions.",
                color = DDModernSlate,
            )
            // A new RequestPhaseLocationLambda is built on each recomposition because it is not
            // wrapped in remember, unlike the Not now callback below.
            PrimaryActionButton(
                text = "Continue",
                onClick = RequestPhaseLocationLambda(
                    showLocationDisclosure = showLocationDisclosure,
                    locationPermissionLauncher = locationPermissionLauncher,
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
                ),
            )
            SecondaryActionButton(
                text = "Not now",
                onClick = remember {
                    PhaseLocationDeclinedLambda(
                        showLocationDisclosure = showLocationDisclosure,
                        error = error,
                    )
                },
            )
        }
    }
}
