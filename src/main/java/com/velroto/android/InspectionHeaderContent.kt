/*
 * Renders the read-only header of an inspection inside a caller's card column. It shows job ID,
 * client and site in bold navy, then the start time in slate, reading each value from its state
 * holder on every recomposition.
 */
package com.velroto.android

import android.os.Build
import androidx.annotation.RequiresApi
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import java.time.Instant

/**
 * Needed because java.time.Instant only exists from API 26.
 */
@RequiresApi(Build.VERSION_CODES.O)
@Composable
internal fun InspectionHeaderContent(
    sectionCard: ColumnScope,
    jobIdState: MutableState<String>,
    jobClientState: MutableState<String>,
    jobSiteState: MutableState<String>,
    inspectionStartedAtState: MutableState<Long>
) {
    with(sectionCard) {
        // ifBlank covers empty and whitespace-only text, so "" or "   " both display as "Job ID:
        // Not captured".
        Text(
            "Job ID: ${jobIdState.value.ifBlank { "Not captured" }}",
            color = DDModernNavy,
            fontWeight = FontWeight.Bold
        )

        Text(
            "Client: ${jobClientState.value.ifBlank { "Not captured" }}",
            color = DDModernNavy,
            fontWeight = FontWeight.Bold
        )

        Text(
            "Site: ${jobSiteState.value.ifBlank { "Not captured" }}",
            color = DDModernNavy,
            fontWeight = FontWeight.Bold
        )

        // Instant.toString prints ISO-8601 in UTC, so a value of 0 ms shows as
        // 1970-01-01T00:00:00Z.
        Text(
            "Started: ${Instant.ofEpochMilli(inspectionStartedAtState.value)}",
            color = DDModernSlate,
            fontWeight = FontWeight.Bold
        )
    }
}
