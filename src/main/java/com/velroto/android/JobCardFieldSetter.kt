/*
 * Adapts a callback taking section, label and value strings into a call to setJobCardField,
 * handing it the shared job card map and the client, site and description states given at
 * construction.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap

internal class JobCardFieldSetter(
    private val jobCardFieldValues: SnapshotStateMap<String, String>,
    private val jobClient: MutableState<String>,
    private val jobSite: MutableState<String>,
    private val jobDesc: MutableState<String>,
) : (String, String, String) -> Unit {
    override fun invoke(
        section: String,
        label: String,
        value: String,
    ) {
        // Named arguments keep the three same-typed strings from being passed in the wrong order.
        setJobCardField(
            jobCardFieldValues = jobCardFieldValues,
            jobClient = jobClient,
            jobSite = jobSite,
            jobDesc = jobDesc,
            section = section,
            label = label,
            value = value,
        )
    }
}
