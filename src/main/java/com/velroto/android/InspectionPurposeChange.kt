/*
 * Builds an input callback that writes each new purpose string unchanged into the shared state
 * holder.
 */
package com.velroto.android

import android.os.Build
import androidx.annotation.RequiresApi
import androidx.compose.runtime.MutableState

@RequiresApi(Build.VERSION_CODES.O)
internal fun InspectionPurposeChange(
    inspectionPurposeState: MutableState<String>
): (String) -> Unit {
    return {
        inspectionPurposeState.value = it
    }
}
