/*
 * Renders the prompt shown when assistants have not started their day: it lists their codes from
 * assistantStartPromptCodes and offers two buttons. The primary button runs a
 * StartDayScreenStartAssistants handler built from the coroutine scope, location provider, sync
 * manager and the team leader flow's state holders. Cancel runs a StartDayScreenCancel that
 * receives only the code list and the pending team leader seed. All shared state arrives as
 * caller-owned MutableState holders, so both handlers work on the same holders the caller reads.
 */
package com.velroto.android

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.velroto.android.data.LocationProvider
import com.velroto.android.data.SyncManager
import com.velroto.android.data.WorkerTimelineState
import com.velroto.android.domain.DailyWorkRecord
import com.velroto.android.domain.WorkdayEngine
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun ColumnScope.StartDayScreenColumnContent(
    assistantStartPromptCodes: MutableState<List<String>>,
    scope: CoroutineScope,
    startLocationProvider: LocationProvider,
    syncManager: SyncManager,
    vehicleId: MutableState<String>,
    employeeId: MutableState<String>,
    pendingTeamLeaderSeed: MutableState<DailyWorkRecord?>,
    ctx: Context,
    selfTimelineSupported: MutableState<Boolean>,
    selfTimelineState: MutableState<WorkerTimelineState?>,
    checkingAssistantStarts: MutableState<Boolean>,
    syncStatusMessage: MutableState<String>,
    workerSecret: String,
    engine: MutableState<WorkdayEngine?>,
) {
    Column(
        modifier = Modifier.padding(18.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = "Start day for assistant",
            fontWeight = FontWeight.Black,
            style = MaterialTheme.typography.titleLarge,
        )
        // Reading the list through .value makes this text recompose when the codes change. An
        // empty list leaves nothing after the colon, and codes A1 and B2 read "A1, B2".
        Text(text = "These assistant(s) have not started their day yet: " + assistantStartPromptCodes.value.joinToString(", "))
        Text(text = "Start them now, then continue with the team leader day.")
        // This handler is built without remember, so each recomposition creates a new one from the
        // current arguments.
        val startAssistantsOnClick = StartDayScreenStartAssistants(
            scope,
            startLocationProvider,
            assistantStartPromptCodes,
            syncManager,
            vehicleId,
            employeeId,
            pendingTeamLeaderSeed,
            ctx,
            selfTimelineSupported,
            selfTimelineState,
            checkingAssistantStarts,
            syncStatusMessage,
            workerSecret,
            engine,
        )
        PrimaryActionButton(
            text = "Start Assistants Now",
            onClick = startAssistantsOnClick,
        )
        // With no keys, remember keeps the first StartDayScreenCancel for the composable's
        // lifetime. It still sees later values because it holds the state holders, not their
        // contents.
        val cancelOnClick = remember { StartDayScreenCancel(assistantStartPromptCodes, pendingTeamLeaderSeed) }
        SecondaryActionButton(
            text = "Cancel",
            onClick = cancelOnClick,
        )
    }
}
