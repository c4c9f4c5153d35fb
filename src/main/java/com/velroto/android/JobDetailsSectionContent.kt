/*
 * Renders the job's ID, client, site and description as four bold navy lines inside a column,
 * reading each value from shared state.
 */
package com.velroto.android

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight

internal class JobDetailsSectionContent(
    private val jobIdDelegate: MutableState<String>,
    private val jobClientDelegate: MutableState<String>,
    private val jobSiteDelegate: MutableState<String>,
    private val jobDescDelegate: MutableState<String>
) : @Composable (ColumnScope) -> Unit {

    @Composable
    override fun invoke(
        scope: ColumnScope
    ) {
        // Values are shown exactly as stored, with no placeholder for blanks, so an empty ID
        // renders as "Job ID: " with nothing after it.
        Text("Job ID: ${jobIdDelegate.value}", color = DDModernNavy, fontWeight = FontWeight.Bold)
        Text("Client: ${jobClientDelegate.value}", color = DDModernNavy, fontWeight = FontWeight.Bold)
        Text("Site: ${jobSiteDelegate.value}", color = DDModernNavy, fontWeight = FontWeight.Bold)
        Text("Description: ${jobDescDelegate.value}", color = DDModernNavy, fontWeight = FontWeight.Bold)
    }
}
