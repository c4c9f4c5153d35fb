/*
 * Renders the job photos view and the job card view, with a finger-drawn signature pad used by the
 * card. The photos view offers before and after sections as the app config enables them. Each
 * section starts a batched camera or a document pick and shares the attachment target and error
 * holders. The card view builds its sections from the job card template. Its fields, checklists,
 * rows and table cells read and write the job card maps through small reader and writer objects. A
 * non-null signature target switches the card view to the pad. The pad's Save hands the strokes to
 * a handler built with the card and media holders, and Cancel clears the target.
 */
package com.velroto.android

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** JOB_PHOTOS: before and after photos of the job, by camera in batches or from the gallery. */
@Composable
internal fun WorkdayJobPhotosView(s: WorkdayState, l: WorkdayLaunchers) {
    // The config is read once per composition, and its two photo flags decide which sections
    // appear.
    val config = s.directory.appConfig
    AppSurface("Job Photos", s.workDate) {
        TextButton(onClick = ReturnToJobView(s.currentView)) { BackToWorkflowLabel() }
        // The batch size is kept as typed text, and the camera starters receive the holder itself,
        // so they read the value when tapped.
        DDWorkflowTextField(s.cameraBatchSize.value, SetCameraBatchSize(s.cameraBatchSize), "Photos per camera batch")
        // Each section appears only when its flag is on, and its title shows the current photo
        // count.
        if (config.beforePhotosEnabled) {
            SectionCard("Before photos: ${s.jobBeforePhotoIds.size}") {
                // The before camera is also given the after list and the batch counters.
                BlueActionButton("Take Before Photos", StartJobBeforeCamera(
                    s.cameraBatchSize, s.jobBeforePhotoIds, s.jobAfterPhotoIds, s.error, s.nextAttachmentTarget,
                    s.batchCameraTarget, s.batchCameraRemaining, s.cameraLaunchNonce,
                ))
                SecondaryActionButton("Pick Before Photos", onClick = PickJobBeforePhotos(
                    l.documentLauncher, s.jobBeforePhotoIds, s.jobAfterPhotoIds, s.error, s.nextAttachmentTarget,
                ))
            }
        }
        if (config.afterPhotosEnabled) {
            SectionCard("After photos: ${s.jobAfterPhotoIds.size}") {
                BlueActionButton("Take After Photos", StartJobAfterCamera(
                    s.cameraBatchSize, s.jobBeforePhotoIds, s.jobAfterPhotoIds, s.error, s.nextAttachmentTarget,
                    s.batchCameraTarget, s.batchCameraRemaining, s.cameraLaunchNonce,
                ))
                SecondaryActionButton("Pick After Photos", onClick = PickJobAfterPhotos(
                    l.documentLauncher, s.jobBeforePhotoIds, s.jobAfterPhotoIds, s.error, s.nextAttachmentTarget,
                ))
            }
        }
        // The shared error shows below both sections, whichever action set it.
        if (s.error.value.isNotBlank()) Text(s.error.value, color = MaterialTheme.colorScheme.error, fontWeight = FontWeight.Bold)
    }
}

/**
 * JOB_CARD: the template's fields, checklists, rows and tables, the signatures the card needs and
 * its scans. While a signature is drawn, the pad takes the view.
 */
@Composable
internal fun WorkdayJobCardView(s: WorkdayState, l: WorkdayLaunchers) {
    val config = s.directory.jobCardConfig
    // A null target means no signature is being drawn; otherwise its first part titles the pad and
    // the pair is passed on to the save handler.
    val target = s.signatureTarget.value
    AppSurface("Job Card", config.templateName) {
        TextButton(onClick = ShowJobView(s.currentView)) { BackToWorkflowLabel() }
        // While a target is set, only the back button and the pad are drawn. The return below
        // skips the notes, template, signatures, scans and error text.
        if (target != null) {
            SectionCard(target.first) {
                // The save handler receives the receipt, photo, scan and inspection holders along
                // with the target, and the target holder itself, so it can store the rendered
                // image and end signing.
                SignaturePad(
                    onSave = SignatureSavedHandler(
                        s.photoStore, s.jobCardFieldValues, target, s.jobCardScanIds, s.error, s.inspectionItems, s.syncManager,
                        s.engine, s.scope, s.supplierReceiptIds, s.fuelReceiptIds, s.accommodationReceiptIds, s.jobBeforePhotoIds,
                        s.jobAfterPhotoIds, s.signatureTarget,
                    ),
                    onCancel = ClearSignatureTargetAction(s.signatureTarget),
                )
            }
            return@AppSurface
        }
        if (config.notes.isNotBlank()) Text(config.notes, color = DDModernSlate)
        // Template fields are drawn only when the config allows it; otherwise the card relies on
        // its scan (see requiresJobCardScan).
        if (config.showTemplateFieldsInApp) {
            // A field not yet typed shows the job's own fact with the same label, or the job's
            // status for a Status field.
            val fieldValue = JobCardFieldValue(
                s.jobCardFieldValues, s.directory.plannedJobs, s.jobId, s.jobStatus, s.jobClient, s.selectedJobId, s.jobSite, s.jobDesc,
            )
            // Setting a Client, Site or Description field also updates the job form's matching
            // value.
            val setField = JobCardFieldSetter(s.jobCardFieldValues, s.jobClient, s.jobSite, s.jobDesc)
            val checked = ChecklistValueReader(s.jobCardChecklistValues)
            val setChecked = ChecklistValueWriter(s.jobCardChecklistValues)
            // Rows and table cells both read and write the jobCardRowValues map.
            val rowValue = RowValueReader(s.jobCardRowValues)
            val setRow = RowValueWriter(s.jobCardRowValues)
            val cellValue = TableCellReader(s.jobCardRowValues)
            val setCell = TableCellWriter(s.jobCardRowValues)
            // With no template definition, no sections are drawn.
            config.templateDefinition?.sections.orEmpty().forEach { section ->
                val title = section.title
                SectionCard(title) {
                    section.note?.let { Text(it, color = DDMuted) }
                    section.fields.orEmpty().forEach { field ->
                        DDWorkflowTextField(fieldValue(title, field.label), { setField(title, field.label, it) }, field.label)
                    }
                    section.checklist.orEmpty().forEach { item ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Checkbox(checked = checked(title, item), onCheckedChange = { setChecked(title, item, it) })
                            Text(item, color = DDModernNavy, fontWeight = FontWeight.Bold)
                        }
                    }
                    section.rows.orEmpty().forEach { row ->
                        DDWorkflowTextField(rowValue(title, row), { setRow(title, row, it) }, row)
                    }
                    section.tables.orEmpty().forEach { table ->
                        Text(table.label, color = DDModernNavy, fontWeight = FontWeight.Bold)
                        // A table always shows minRows rows, or one when unset, with no way to add
                        // more here. Example: minRows 3 and columns Qty and Item give six fields,
                        // labelled "Qty 1" through "Item 3", with row indices 0 to 2.
                        repeat(table.minRows ?: 1) { index ->
                            table.columns.forEach { column ->
                                DDWorkflowTextField(cellValue(title, table.label, index, column), { setCell(title, table.label, index, column, it) }, "$column ${index + 1}")
                            }
                        }
                    }
                }
            }
        }
        // Each signature appears only when the config requires it, paired with the key its value
        // is stored under in jobCardFieldValues.
        val signatures = listOfNotNull(
            ("Customer signature" to "customerSignature").takeIf { config.requireCustomerSignature },
            ("Employee signature" to "employeeSignature").takeIf { config.requireEmployeeSignature },
        )
        if (signatures.isNotEmpty()) {
            SectionCard("Signatures") {
                val sign = SignatureTargetSetter(s.signatureTarget)
                signatures.forEach { (label, key) ->
                    OutlinedButton(onClick = { sign(label, key) }, modifier = Modifier.fillMaxWidth()) {
                        // A signature counts as signed as soon as its key holds any value.
                        Text("$label · ${if (s.jobCardFieldValues[key] == null) "not signed" else "signed"}")
                    }
                }
            }
        }
        SectionCard("Job card scans") {
            // The scan section is told whether a scan is required, which is the case when no
            // template fields show in the app.
            JobCardScanContent(this, s.jobCardScanIds, requiresJobCardScan(config), s.nextAttachmentTarget, s.ctx, s.error, l.documentScanLauncher)
        }
        if (s.error.value.isNotBlank()) Text(s.error.value, color = MaterialTheme.colorScheme.error, fontWeight = FontWeight.Bold)
    }
}

/** Strokes drawn with a finger; Save hands them on to be rendered, Cancel drops them. */
@Composable
private fun SignaturePad(onSave: (List<List<Offset>>) -> Unit, onCancel: () -> Unit) {
    // Finished strokes and the stroke being drawn are kept apart, and both survive recomposition.
    val strokes = remember { mutableStateListOf<List<Offset>>() }
    val stroke = remember { mutableStateListOf<Offset>() }
    Box(
        Modifier.fillMaxWidth().height(200.dp).background(Color.White).border(1.dp, DDModernSlate)
            .pointerInput(Unit) {
                // A drag start begins a new stroke at its first point, each move appends a
                // position, and the end copies the stroke into the finished list before clearing
                // it.
                detectDragGestures(
                    onDragStart = { stroke.clear(); stroke.add(it) },
                    onDragEnd = { strokes.add(stroke.toList()); stroke.clear() },
                ) { change, _ -> stroke.add(change.position) }
            },
    ) {
        // The finished strokes are drawn together with the live one, as segments between
        // consecutive points; a single-point stroke draws nothing.
        Canvas(Modifier.fillMaxSize()) {
            (strokes + listOf(stroke.toList())).forEach { line ->
                line.zipWithNext { a, b -> drawLine(Color.Black, a, b, strokeWidth = 4f) }
            }
        }
        // The hint is drawn on top of the canvas whether or not anything has been signed.
        Text("Sign here", color = DDMuted, modifier = Modifier.align(Alignment.Center))
    }
    Row(Modifier.fillMaxWidth()) {
        OutlinedButton(onClick = onCancel, modifier = Modifier.weight(1f)) { Text("Cancel") }
        // Clear empties only the finished strokes.
        OutlinedButton(onClick = { strokes.clear() }, modifier = Modifier.weight(1f)) { Text("Clear") }
    }
    // Save stays disabled until at least one stroke is finished, and it passes a copy of the list.
    Button(onClick = { onSave(strokes.toList()) }, enabled = strokes.isNotEmpty(), modifier = Modifier.fillMaxWidth()) { Text("Save Signature") }
}
