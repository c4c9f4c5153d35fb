/*
 * Fills the submit button's row. While saving, it shows a small 18 dp progress spinner in place of
 * the bold label.
 */
package com.velroto.android

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
internal fun RowScope.AdminCreateJobSubmitLabel(savingState: MutableState<Boolean>) {
    // The save click sets this flag and the save routine clears it.
    if (savingState.value) {
        CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
    } else {
        Text("Create & notify team", fontWeight = FontWeight.Black)
    }
}
