/*
 * Renders a scrollable create-job form whose fields all read from and write to caller-owned
 * MutableState holders, so the caller keeps the draft across recompositions. Chip rows and toggles
 * record duration, assignee, priority and checklist flags by writing the chosen value into those
 * holders. Saving launches a repository call on the given scope with the current values, then
 * calls onSaved on success or shows the failure message in the form.
 */
package com.velroto.android

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The opt-in is needed because FlowRow, used for the employee chips, belongs to
 * ExperimentalLayoutApi.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ColumnScope.CreateJobCardContent(
    onDismiss: () -> Unit,
    client: MutableState<String>,
    title: MutableState<String>,
    description: MutableState<String>,
    address: MutableState<String>,
    date: MutableState<String>,
    time: MutableState<String>,
    duration: MutableState<Int>,
    team: List<AndroidAdminMember>,
    employee: MutableState<String>,
    priority: MutableState<String>,
    recurring: MutableState<Boolean>,
    beforePhoto: MutableState<Boolean>,
    afterPhoto: MutableState<Boolean>,
    jobNotes: MutableState<Boolean>,
    clientApproval: MutableState<Boolean>,
    error: MutableState<String>,
    saving: MutableState<Boolean>,
    scope: CoroutineScope,
    repository: AndroidAdminRepository,
    onSaved: () -> Unit,
) {
    // The form is long, so vertical scrolling keeps the save button reachable on short screens.
    Column(
        Modifier
            .padding(16.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Create job", Modifier.weight(1f), fontSize = 25.sp, fontWeight = FontWeight.Black)
            // Tapping the cross only calls onDismiss and leaves every field state as it is.
            Text("✕", fontSize = 23.sp, modifier = Modifier.clickable(onClick = onDismiss))
        }
        // This is a static label: there is no input for a job code, and CreateJobInput is built
        // without one.
        Text("Job code   Auto-generated 🔒", fontSize = 12.sp, color = Color.Gray)
        OutlinedTextField(client.value, { client.value = it }, label = { Text("Client / property") }, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(title.value, { title.value = it }, label = { Text("Job title") }, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(description.value, { description.value = it }, label = { Text("Instructions") }, minLines = 3, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(address.value, { address.value = it }, label = { Text("Address") }, modifier = Modifier.fillMaxWidth())
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // Date and time are free text, passed on trimmed with no format check here.
            OutlinedTextField(date.value, { date.value = it }, label = { Text("Date") }, modifier = Modifier.weight(1f))
            OutlinedTextField(time.value, { time.value = it }, label = { Text("Time") }, modifier = Modifier.weight(1f))
        }
        Text("Estimated duration", fontWeight = FontWeight.Bold)
        Row(horizontalArrangement = Arrangement.spacedBy(5.dp), verticalAlignment = Alignment.Top) {
            // Each pair maps minutes to a label, and a tap stores the minutes; for example,
            // tapping "4h" sets duration to 240. A chip is highlighted only when duration equals
            // its minutes exactly, so a value such as 90 highlights none.
            listOf(60 to "1h", 120 to "2h", 240 to "4h", 480 to "Day").forEach { value ->
                Box(Modifier.clickable { duration.value = value.first }) {
                    AdminChip(value.second, duration.value == value.first)
                }
            }
        }

        Text("Assign employee", fontWeight = FontWeight.Bold)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(5.dp), maxItemsInEachRow = Int.MAX_VALUE) {
            // An empty string stands for no assignee; because the check is isBlank, an id made
            // only of spaces would also highlight this chip.
            AdminChip("Unassigned", employee.value.isBlank(), modifier = Modifier.clickable { employee.value = "" })

            // Selection stores and compares member ids, not names, so two members with the same
            // name stay distinguishable.
            team.forEach { member ->
                AdminChip(
                    member.name,
                    employee.value == member.id,
                    modifier = Modifier.clickable { employee.value = member.id },
                )
            }
        }

        Text("Priority", fontWeight = FontWeight.Bold)
        Row(horizontalArrangement = Arrangement.spacedBy(5.dp), verticalAlignment = Alignment.Top) {
            // Priority is stored as the displayed word itself; a starting value outside these four
            // highlights no chip.
            listOf("Low", "Medium", "High", "Urgent").forEach { value ->
                Box(Modifier.clickable { priority.value = value }) {
                    AdminChip(value, priority.value == value)
                }
            }
        }
        // Each toggle writes its new value straight into the matching state, so the save request
        // sees it at once.
        AdminToggle("Recurring", recurring.value) { recurring.value = it }
        AdminToggle("Before photo", beforePhoto.value) { beforePhoto.value = it }
        AdminToggle("After photo", afterPhoto.value) { afterPhoto.value = it }
        AdminToggle("Job notes", jobNotes.value) { jobNotes.value = it }
        AdminToggle("Client approval", clientApproval.value) { clientApproval.value = it }
        // The message appears only when error is non-blank, and each save attempt clears it before
        // the request starts.
        if (error.value.isNotBlank()) Text(error.value, color = AdminRed, fontSize = 12.sp)
        // Saving is set before launching, so the button disables at once and repeated taps cannot
        // start a second request. The button is also disabled while client, title or address is
        // blank.
        Button(
            onClick = {
                saving.value = true
                error.value = ""
                scope.launch {
                    // getOrThrow turns a failed Result from createJob into an exception, so both
                    // thrown errors and failed results reach onFailure. A failure with no message
                    // falls back to the fixed text.
                    runCatching {
                        // Text fields are trimmed, while employee and priority are sent exactly as
                        // the chips stored them.
                        repository.createJob(
                            CreateJobInput(
                                client.value.trim(),
                                title.value.trim(),
                                description.value.trim(),
                                address.value.trim(),
                                date.value.trim(),
                                time.value.trim(),
                                duration.value,
                                employee.value,
                                priority.value,
                                recurring.value,
                                beforePhoto.value,
                                afterPhoto.value,
                                jobNotes.value,
                                clientApproval.value,
                            ),
                        ).getOrThrow()
                    }.onSuccess { onSaved() }.onFailure { error.value = it.message ?: "Could not create job" }
                    // This runs after either branch, re-enabling the button whether the save
                    // succeeded or failed.
                    saving.value = false
                }
            },
            enabled = !saving.value && client.value.isNotBlank() && title.value.isNotBlank() && address.value.isNotBlank(),
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = AdminYellow, contentColor = Color.Black),
        ) { Text(if (saving.value) "Saving..." else "Save job", fontWeight = FontWeight.Bold) }
    }
}
