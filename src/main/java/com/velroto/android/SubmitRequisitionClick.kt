/*
 * Builds a one-item material requisition from form state and submits it off the main path,
 * reporting the outcome through shared saving, error and message state. A click sets saving and
 * clears old feedback before the coroutine starts. The request runs on the IO dispatcher, then
 * saving is cleared back in the launching scope. On success the form fields are reset and reload
 * is called with the nonce; on failure the exception's message, or a fallback, is shown.
 */
package com.velroto.android

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.velroto.android.data.SiteMaterialItemBody
import com.velroto.android.data.SiteMaterialRequisitionBody
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class SubmitRequisitionClick(
    private val scope: CoroutineScope,
    private val saving: MutableState<Boolean>,
    private val error: MutableState<String>,
    private val message: MutableState<String>,
    private val jobId: String,
    private val siteName: String,
    private val scheduleId: String,
    private val quantity: Double?,
    private val neededBy: MutableState<String>,
    private val urgency: MutableState<String>,
    private val materialDescription: MutableState<String>,
    private val materialUnit: MutableState<String>,
    private val materialSpecification: MutableState<String>,
    private val siteNotes: MutableState<String>,
    private val workerSecret: String,
    private val materialQuantity: MutableState<String>,
    private val reloadNonce: MutableIntState
) : () -> Unit {
    override fun invoke() {
        // Set before launching so the button label switches to its submitting text at once and
        // stale feedback disappears.
        saving.value = true
        error.value = ""
        message.value = ""
        scope.launch {
            // Blank neededBy becomes null, a missing quantity becomes 0.0 and a blank unit becomes
            // "each", so an empty unit field sends "each"; each submission gets a fresh random
            // item id.
            val requestBody = SiteMaterialRequisitionBody(
                jobId = jobId,
                siteName = siteName,
                scheduleId = scheduleId,
                neededBy = neededBy.value.ifBlank { null },
                urgency = urgency.value,
                items = listOf(
                    SiteMaterialItemBody(
                        id = UUID.randomUUID().toString(),
                        description = materialDescription.value.trim(),
                        quantity = quantity ?: 0.0,
                        unit = materialUnit.value.ifBlank { "each" },
                        specification = materialSpecification.value
                    )
                ),
                siteNotes = siteNotes.value
            )
            // Only the submit call moves to the IO dispatcher; the state updates after it run back
            // in the launching scope's context.
            val result = withContext(Dispatchers.IO) {
                submitRequisition(workerSecret, requestBody)
            }
            saving.value = false
            result.onSuccess {
                message.value = "Requisition submitted to the office."
                materialDescription.value = ""
                materialQuantity.value = "1"
                materialSpecification.value = ""
                neededBy.value = ""
                siteNotes.value = ""
                reload(reloadNonce)
            }.onFailure {
                error.value = it.message ?: "Requisition failed to submit."
            }
        }
    }
}
