/*
 * Shows the End Day screen and hands the day to the closing steps. Its fields and checkbox write
 * straight into mutable states held by WorkdayState, so typed values survive recomposition and are
 * still there when the button reads them. The button builds a CompleteDay from those states and
 * the engine, then launches captureLocationAndCompleteDay in the state's coroutine scope. It
 * raises locationCaptureInProgress inside onClick, before that coroutine runs, so the button is
 * disabled as soon as the next composition reads the flag.
 */
package com.velroto.android

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.velroto.android.domain.DailyWorkRecord
import com.velroto.android.domain.WorkdayPhase
import kotlinx.coroutines.launch

/**
 * END_DAY: end mileage, notes and the night's accommodation, then the day is closed with one
 * location. An ended day whose upload failed only retries the upload here.
 */
@Composable
internal fun WorkdayEndDayView(s: WorkdayState, onDayClosed: (String, DailyWorkRecord) -> Unit) {
    val engine = s.engine
    WorkdayViewFrame(s, "End Day") {
        DDWorkflowTextField(s.endMileage.value, { s.endMileage.value = it }, "End mileage (km)")
        DDWorkflowTextField(s.endNotes.value, { s.endNotes.value = it }, "Notes")
        // When the config turns accommodation off, the row is hidden but stayingAtAccommodation
        // keeps whatever value it already held.
        if (s.directory.appConfig.accommodationEnabled) {
            // The whole row is toggleable, so a tap on the text flips the value too.
            Row(
                Modifier.toggleable(s.stayingAtAccommodation.value) { s.stayingAtAccommodation.value = it },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The checkbox gets a null onCheckedChange, so it only displays the value and taps
                // go to the row; a handler here as well would consume the tap separately from the
                // row.
                Checkbox(s.stayingAtAccommodation.value, null)
                Text("Staying at accommodation tonight", color = DDModernNavy, fontWeight = FontWeight.Bold)
            }
        }
        // CompleteDay's first argument tells it whether the engine already stands in the end
        // phase, which is the retry case. The button stays disabled while either a day completion
        // or a location capture is under way.
        Button(
            onClick = {
                s.locationCaptureInProgress.value = true
                val completeDay = CompleteDay(
                    engine.phase == WorkdayPhase.end, engine, s.directory, s.pendingAccommodationStore, s.syncManager, s.store,
                    s.activeStore, s.scope, s.endMileage, s.endNotes, s.stayingAtAccommodation, s.completingDay, s.error,
                    s.workDate, onDayClosed, s.currentView, s.refresh,
                )
                s.scope.launch { captureLocationAndCompleteDay(completeDay, s.locationProvider, s.locationCaptureInProgress) }
            },
            enabled = !s.completingDay.value && !s.locationCaptureInProgress.value,
            modifier = Modifier.fillMaxWidth(),
        ) { SaveButtonLabel(s.completingDay) }
    }
}
