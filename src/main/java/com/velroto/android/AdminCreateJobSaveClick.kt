/*
 * Handles a tap on the save button of the create-job form. It turns the saving flag on and clears
 * any earlier error right away. It then launches the save routine in the given scope. That routine
 * builds the draft from the form states, calls the repository, and clears the saving flag once
 * createJob returns.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class AdminCreateJobSaveClick(
    private val scope: CoroutineScope,
    private val savingState: MutableState<Boolean>,
    private val errorState: MutableState<String>,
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
    private val onSaved: () -> Unit
) : () -> Unit {
    override fun invoke() {
        // The flag is set before the launch, so the submit label switches to its spinner at once
        // instead of waiting for the coroutine to start.
        savingState.value = true
        errorState.value = ""
        scope.launch {
            // Field values are read when the routine runs, not at the moment of the tap.
            AdminCreateJobSaveRoutine(repository, clientState, titleState, descriptionState, addressState, dateState, timeState, durationState, employeeState, priorityState, recurringState, beforeState, afterState, notesState, approvalState, onSaved, errorState, savingState).run()
        }
    }
}
