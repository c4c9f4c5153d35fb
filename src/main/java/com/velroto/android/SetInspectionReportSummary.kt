/*
 * Writes the inspection report summary text into its state unchanged, with no trimming or checks.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState

internal class SetInspectionReportSummary(
    private val inspectionReportSummary: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        inspectionReportSummary.value = value
    }
}
