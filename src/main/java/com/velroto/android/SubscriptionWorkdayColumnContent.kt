/*
 * Draws one radio button per document kind, followed by a capture button. The kind stored in
 * documentKindState decides whether capture opens the image picker or the document scanner. While
 * busyState is true, every radio button and the capture button are disabled, so the kind cannot
 * change mid-operation.
 */
package com.velroto.android

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.util.LinkedHashMap

@Composable
internal fun ColumnScope.SubscriptionWorkdayColumnContent(
    documentNames: LinkedHashMap<String, String>,
    documentKindState: MutableState<String>,
    busyState: MutableState<Boolean>,
    photoPicker: ManagedActivityResultLauncher<String, Uri>,
    context: Context,
    scanner: ManagedActivityResultLauncher<IntentSenderRequest, ActivityResult>,
    messageState: MutableState<String>
) {
    // LinkedHashMap keeps insertion order, so the radio buttons appear in the order the entries
    // were added. Each key is the stored kind and each value is the label shown.
    for ((documentKind, label) in documentNames) {
        Row(verticalAlignment = Alignment.Top) {
            RadioButton(
                selected = documentKindState.value == documentKind,
                onClick = { documentKindState.value = documentKind },
                enabled = !busyState.value
            )
            // The 12dp top padding pushes the label down because the row aligns its children to
            // the top instead of centering them.
            Text(
                text = label,
                modifier = Modifier.padding(top = 12.dp)
            )
        }
    }
    Button(
        onClick = {
            // Job photos come from the image picker; every other kind goes through the document scanner.
            if (documentKindState.value == "job_photo") {
                photoPicker.launch("image/*")
            } else {
                scanDocument(context, scanner, messageState)
            }
        },
        enabled = !busyState.value
    ) {
        // The label uses the same job_photo check as onClick, so the button text always matches
        // the action it launches.
        Text(if (documentKindState.value == "job_photo") "Choose job photo" else "Scan Document")
    }
}
