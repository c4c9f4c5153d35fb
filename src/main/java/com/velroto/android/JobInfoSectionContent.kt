/*
 * Renders the job ID, client and site as bold navy lines, showing a placeholder for blank values.
 * A project summary follows only when a project context is active.
 */
package com.velroto.android

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight

import com.velroto.android.data.WorkerProjectContext

internal class JobInfoSectionContent(
    private val jobIdDelegate: MutableState<String>,
    private val jobClientDelegate: MutableState<String>,
    private val jobSiteDelegate: MutableState<String>,
    private val activeProjectContextDelegate: MutableState<WorkerProjectContext?>
) : @Composable (ColumnScope) -> Unit {

    @Composable
    override fun invoke(
        scope: ColumnScope
    ) {
        // ifBlank also matches whitespace-only strings, so both "" and "   " show as "Not
        // captured".
        val jobIdText = jobIdDelegate.value.ifBlank { "Not captured" }
        Text("Job ID: $jobIdText", color = DDModernNavy, fontWeight = FontWeight.Bold)
        val clientText = jobClientDelegate.value.ifBlank { "Not captured" }
        Text("Client: $clientText", color = DDModernNavy, fontWeight = FontWeight.Bold)
        val siteText = jobSiteDelegate.value.ifBlank { "Not captured" }
        Text("Site: $siteText", color = DDModernNavy, fontWeight = FontWeight.Bold)
        // Read once into a local so the null check and the summary call see the same value; when
        // it is null, nothing follows the three lines.
        val projectContext = activeProjectContextDelegate.value
        if (projectContext != null) {
            ProjectContextSummary(projectContext)
        }
    }
}
