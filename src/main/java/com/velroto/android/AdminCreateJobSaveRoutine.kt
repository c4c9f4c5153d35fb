/*
 * Takes a snapshot of the form states as a job draft and sends it to the repository's createJob.
 * On success it calls onSaved, and on failure it writes a message into the error state. This is
 * the suspend half of the save flow launched by the save click.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState

internal class AdminCreateJobSaveRoutine(
    private val repository: AndroidAdminRepository,
    private val clientState: MutableState<String>,
    private val titleState: MutableState<String>,
    private val descriptionState: MutableState<String>,
    private val addressState: MutableState<String>,
    private val dateState: MutableState<String>,
    private val timeState: MutableState<String>,
    private val durationState: MutableState<Int>,
    private val employeeState: MutableState<String>,
    private val priorityState: MutableState<String>,
    private val recurringState: MutableState<Boolean>,
    private val beforeState: MutableState<Boolean>,
    private val afterState: MutableState<Boolean>,
    private val notesState: MutableState<Boolean>,
    private val approvalState: MutableState<Boolean>,
    private val onSaved: () -> Unit,
    private val errorState: MutableState<String>,
    private val savingState: MutableState<Boolean>,
) {
    suspend fun run() {
        // durationMinutes comes from the Int duration state. Every other field copies the matching
        // state's value as it is at this moment.
        val draft = AndroidAdminJobDraft(
            client = clientState.value,
            title = titleState.value,
            description = descriptionState.value,
            address = addressState.value,
            date = dateState.value,
            time = timeState.value,
            durationMinutes = durationState.value,
            employee = employeeState.value,
            priority = priorityState.value,
            recurring = recurringState.value,
            beforePhoto = beforeState.value,
            afterPhoto = afterState.value,
            jobNotes = notesState.value,
            clientApproval = approvalState.value,
        )
        // createJob returns a Result. If the failure's exception message is null, the error state
        // gets the fixed fallback text.
        repository.createJob(draft)
            .onSuccess {
                onSaved()
            }
            .onFailure { error ->
                errorState.value = error.message ?: "Job could not be created."
            }
        // This line runs after either branch, so the spinner stops whether the save succeeded or
        // failed. onSaved runs before this reset.
        savingState.value = false
    }
}
