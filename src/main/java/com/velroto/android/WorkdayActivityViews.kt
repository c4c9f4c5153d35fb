package com.velroto.android

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

// Each start and stop goes through its action class, which the location capture hands the fix.

@Composable
internal fun WorkdayTravelView(s: WorkdayState) {
    val engine = s.engine
    WorkdayViewFrame(s, "Travel") {
        if (!engine.isTravelRunning()) {
            DDWorkflowTextField(s.travelStart.value, { s.travelStart.value = it }, "Start mileage (km)")
            Button(onClick = {
                val mileage = s.travelStart.value.toDoubleOrNull()
                if (mileage == null) {
                    s.error.value = "Enter the start mileage."
                } else {
                    withCurrentEventLocation(
                        s.scope, s.locationCaptureInProgress, s.error, s.locationProvider, "Travel start",
                        startTravel(
                            engine, mileage, s.currentView, s.activeStore, s.jobBeforePhotoIds, s.jobAfterPhotoIds, s.jobCardScanIds,
                            s.jobCardFieldValues, s.jobCardChecklistValues, s.jobCardRowValues, s.selectedWorkdayTab, s.selectedJobId,
                            s.jobId, s.jobClient, s.jobSite, s.jobDesc, s.jobStatus, s.workshopCategory, s.workshopJob, s.workshopDesc,
                            s.syncManager, s.refresh,
                        ),
                    )
                }
            }, modifier = Modifier.fillMaxWidth()) { StartTravelLabel() }
        } else {
            DDWorkflowTextField(s.travelEnd.value, { s.travelEnd.value = it }, "End mileage (km)")
            Button(onClick = {
                val mileage = s.travelEnd.value.toDoubleOrNull()
                if (mileage == null) {
                    s.error.value = "Enter the end mileage."
                } else {
                    withCurrentEventLocation(
                        s.scope, s.locationCaptureInProgress, s.error, s.locationProvider, "Travel stop",
                        stopTravel(
                            engine, mileage, s.travelStart, s.travelEnd, s.endMileage, s.currentView, s.activeStore, s.jobBeforePhotoIds,
                            s.jobAfterPhotoIds, s.jobCardScanIds, s.jobCardFieldValues, s.jobCardChecklistValues, s.jobCardRowValues,
                            s.selectedWorkdayTab, s.selectedJobId, s.jobId, s.jobClient, s.jobSite, s.jobDesc, s.jobStatus,
                            s.workshopCategory, s.workshopJob, s.workshopDesc, s.syncManager, s.refresh,
                        ),
                    )
                }
            }, modifier = Modifier.fillMaxWidth()) { StopTravelLabel() }
        }
    }
}

@Composable
internal fun WorkdayWorkshopView(s: WorkdayState) {
    val engine = s.engine
    WorkdayViewFrame(s, "Workshop") {
        if (!engine.isWorkshopRunning()) {
            DDWorkflowTextField(s.workshopCategory.value, { s.workshopCategory.value = it }, "Category")
            Button(onClick = {
                withCurrentEventLocation(
                    s.scope, s.locationCaptureInProgress, s.error, s.locationProvider, "Workshop start",
                    startWorkshop(
                        engine, s.workshopCategory, s.workshopJob, s.workshopDesc, s.workshopSelectedJobId, s.currentView, s.activeStore,
                        s.jobBeforePhotoIds, s.jobAfterPhotoIds, s.jobCardScanIds, s.jobCardFieldValues, s.jobCardChecklistValues,
                        s.jobCardRowValues, s.selectedWorkdayTab, s.selectedJobId, s.jobId, s.jobClient, s.jobSite, s.jobDesc,
                        s.jobStatus, s.syncManager, s.refresh,
                    ),
                )
            }, modifier = Modifier.fillMaxWidth()) { StartWorkshopLabel() }
        } else {
            if (s.directory.plannedJobs.isNotEmpty()) {
                CodeDropdown("Planned job", s.directory.plannedJobs.map { "${it.jobId} · ${it.clientName}" to it.jobId }, s.workshopSelectedJobId.value) {
                    s.workshopSelectedJobId.value = it
                }
            }
            DDWorkflowTextField(s.workshopJob.value, { s.workshopJob.value = it }, "Job number")
            DDWorkflowTextField(s.workshopDesc.value, { s.workshopDesc.value = it }, "What was done")
            Button(onClick = {
                withCurrentEventLocation(
                    s.scope, s.locationCaptureInProgress, s.error, s.locationProvider, "Workshop stop",
                    stopWorkshop(
                        engine, s.workshopSelectedJobId.value.ifBlank { s.workshopJob.value.trim() }, s.workshopDesc, s.workshopJob,
                        s.workshopSelectedJobId, s.currentView, s.activeStore, s.jobBeforePhotoIds, s.jobAfterPhotoIds, s.jobCardScanIds,
                        s.jobCardFieldValues, s.jobCardChecklistValues, s.jobCardRowValues, s.selectedWorkdayTab, s.selectedJobId,
                        s.jobId, s.jobClient, s.jobSite, s.jobDesc, s.jobStatus, s.workshopCategory, s.syncManager, s.refresh,
                    ),
                )
            }, modifier = Modifier.fillMaxWidth()) { StopWorkshopLabel() }
        }
    }
}

/** Receipts of a supplier or fuel stop: scanned pages go to [target]'s list. */
@Composable
private fun ColumnScope.ReceiptButtons(s: WorkdayState, l: WorkdayLaunchers, target: String, count: Int) {
    Button(onClick = {
        s.nextAttachmentTarget.value = target
        launchDocumentScanner(s.ctx, s.error, l.documentScanLauncher)
    }, modifier = Modifier.fillMaxWidth(), content = ScanReceiptLabel)
    Text("Receipts: $count", color = DDModernSlate, fontWeight = FontWeight.Bold)
}

@Composable
internal fun WorkdaySupplierView(s: WorkdayState, l: WorkdayLaunchers) {
    val engine = s.engine
    WorkdayViewFrame(s, "Supplier") {
        if (!engine.isSupplierRunning()) {
            Button(onClick = {
                withCurrentEventLocation(
                    s.scope, s.locationCaptureInProgress, s.error, s.locationProvider, "Supplier start",
                    StartSupplierLocationAction(
                        engine, s.currentView, s.activeStore, s.jobBeforePhotoIds, s.jobAfterPhotoIds, s.jobCardScanIds,
                        s.jobCardFieldValues, s.jobCardChecklistValues, s.jobCardRowValues, s.selectedWorkdayTab, s.selectedJobId,
                        s.jobId, s.jobClient, s.jobSite, s.jobDesc, s.jobStatus, s.workshopCategory, s.workshopJob, s.workshopDesc,
                        s.syncManager, s.refresh,
                    ),
                )
            }, modifier = Modifier.fillMaxWidth()) { StartSupplierLabel() }
        } else {
            DDWorkflowTextField(s.supplierName.value, { s.supplierName.value = it }, "Supplier name")
            CodeDropdown("Outcome", listOf("Purchase" to "Purchase", "No Purchase" to "No Purchase"), s.purchaseOutcome.value) {
                s.purchaseOutcome.value = it
            }
            if (s.purchaseOutcome.value == "No Purchase") {
                DDWorkflowTextField(s.supplierNoPurchaseReason.value, { s.supplierNoPurchaseReason.value = it }, "Reason")
            } else {
                DDWorkflowTextField(s.supplierAmount.value, { s.supplierAmount.value = it }, "Amount spent")
                DDWorkflowTextField(s.supplierWhat.value, { s.supplierWhat.value = it }, "What was purchased")
            }
            DDWorkflowTextField(s.supplierJobId.value, { s.supplierJobId.value = it }, "For job (optional)")
            ReceiptButtons(s, l, "supplier", s.supplierReceiptIds.size)
            Button(onClick = {
                withCurrentEventLocation(
                    s.scope, s.locationCaptureInProgress, s.error, s.locationProvider, "Supplier stop",
                    StopSupplierLocationAction(
                        engine, s.supplierReceiptIds, s.supplierName, s.purchaseOutcome, s.supplierAmount, s.supplierNoPurchaseReason,
                        s.supplierWhat, s.supplierJobId, s.currentView, s.activeStore, s.jobBeforePhotoIds, s.jobAfterPhotoIds,
                        s.jobCardScanIds, s.jobCardFieldValues, s.jobCardChecklistValues, s.jobCardRowValues, s.selectedWorkdayTab,
                        s.selectedJobId, s.jobId, s.jobClient, s.jobSite, s.jobDesc, s.jobStatus, s.workshopCategory, s.workshopJob,
                        s.workshopDesc, s.syncManager, s.refresh,
                    ),
                )
            }, modifier = Modifier.fillMaxWidth()) { StopSupplierLabel() }
        }
    }
}

@Composable
internal fun WorkdayFuelView(s: WorkdayState, l: WorkdayLaunchers) {
    val engine = s.engine
    WorkdayViewFrame(s, "Fuel") {
        if (!engine.isFuelRunning()) {
            Button(onClick = {
                withCurrentEventLocation(
                    s.scope, s.locationCaptureInProgress, s.error, s.locationProvider, "Fuel start",
                    StartFuelLocationAction(
                        engine, s.currentView, s.activeStore, s.jobBeforePhotoIds, s.jobAfterPhotoIds, s.jobCardScanIds,
                        s.jobCardFieldValues, s.jobCardChecklistValues, s.jobCardRowValues, s.selectedWorkdayTab, s.selectedJobId,
                        s.jobId, s.jobClient, s.jobSite, s.jobDesc, s.jobStatus, s.workshopCategory, s.workshopJob, s.workshopDesc,
                        s.syncManager, s.refresh,
                    ),
                )
            }, modifier = Modifier.fillMaxWidth()) { StartFuelLabel() }
        } else {
            val unit = s.directory.appConfig.normalizedFuelVolumeUnit.replace('_', ' ')
            DDWorkflowTextField(s.fuelLiters.value, { s.fuelLiters.value = it }, "Fuel filled ($unit)")
            DDWorkflowTextField(s.oilLiters.value, { s.oilLiters.value = it }, "Oil ($unit)")
            DDWorkflowTextField(s.fuelCost.value, { s.fuelCost.value = it }, "Total cost")
            DDWorkflowTextField(s.fuelPricePerUnit.value, { s.fuelPricePerUnit.value = it }, "Price per unit")
            DDWorkflowTextField(s.fuelStation.value, { s.fuelStation.value = it }, "Fuel station")
            CodeDropdown("Fuel for", listOf("Vehicle" to "vehicle", "Equipment / other" to "equipmentOther"), s.fuelUsageTarget.value) {
                s.fuelUsageTarget.value = it
            }
            if (s.fuelUsageTarget.value == "equipmentOther") {
                DDWorkflowTextField(s.fuelUsageLabel.value, { s.fuelUsageLabel.value = it }, "Equipment")
            }
            ReceiptButtons(s, l, "fuel", s.fuelReceiptIds.size)
            Button(onClick = {
                // The stop records a total cost, so it needs one.
                val totalCost = s.fuelCost.value.toDoubleOrNull()
                if (totalCost == null) {
                    s.error.value = "Enter the total cost."
                } else {
                    withCurrentEventLocation(
                        s.scope, s.locationCaptureInProgress, s.error, s.locationProvider, "Fuel stop",
                        StopFuelLocationAction(
                            engine, s.fuelLiters.value.toDoubleOrNull(), s.oilLiters.value.toDoubleOrNull(), totalCost,
                            s.fuelPricePerUnit.value.toDoubleOrNull(), s.fuelReceiptIds, s.fuelStation, s.fuelUsageTarget, s.fuelUsageLabel,
                            s.fuelLiters, s.oilLiters, s.fuelCost, s.fuelPricePerUnit, s.currentView, s.activeStore, s.jobBeforePhotoIds,
                            s.jobAfterPhotoIds, s.jobCardScanIds, s.jobCardFieldValues, s.jobCardChecklistValues, s.jobCardRowValues,
                            s.selectedWorkdayTab, s.selectedJobId, s.jobId, s.jobClient, s.jobSite, s.jobDesc, s.jobStatus,
                            s.workshopCategory, s.workshopJob, s.workshopDesc, s.syncManager, s.refresh,
                        ),
                    )
                }
            }, modifier = Modifier.fillMaxWidth(), content = StopFuelAndSaveLabel)
        }
    }
}

/** MEETING: work-related time away from the activities, recorded as private time. */
@Composable
internal fun WorkdayMeetingView(s: WorkdayState) {
    val engine = s.engine
    WorkdayViewFrame(s, "Meeting") {
        if (!engine.isPrivateRunning()) {
            DDWorkflowTextField(s.privateDesc.value, { s.privateDesc.value = it }, "Description")
            DDWorkflowTextField(s.privateTask.value, { s.privateTask.value = it }, "Work-related task")
            Button(onClick = {
                withCurrentEventLocation(
                    s.scope, s.locationCaptureInProgress, s.error, s.locationProvider, "Meeting start",
                    PrivateStartHandler(
                        engine, s.privateDesc, s.privateTask, s.currentView, s.activeStore, s.jobBeforePhotoIds, s.jobAfterPhotoIds,
                        s.jobCardScanIds, s.jobCardFieldValues, s.jobCardChecklistValues, s.jobCardRowValues, s.selectedWorkdayTab,
                        s.selectedJobId, s.jobId, s.jobClient, s.jobSite, s.jobDesc, s.jobStatus, s.workshopCategory, s.workshopJob,
                        s.workshopDesc, s.syncManager, s.refresh,
                    ),
                )
            }, modifier = Modifier.fillMaxWidth()) { FilledButtonLabel("Start Meeting") }
        } else {
            DDWorkflowTextField(s.privateNotes.value, { s.privateNotes.value = it }, "Notes")
            Button(onClick = {
                withCurrentEventLocation(
                    s.scope, s.locationCaptureInProgress, s.error, s.locationProvider, "Meeting stop",
                    PrivateStopHandler(
                        engine, s.privateNotes, s.currentView, s.activeStore, s.jobBeforePhotoIds, s.jobAfterPhotoIds, s.jobCardScanIds,
                        s.jobCardFieldValues, s.jobCardChecklistValues, s.jobCardRowValues, s.selectedWorkdayTab, s.selectedJobId,
                        s.jobId, s.jobClient, s.jobSite, s.jobDesc, s.jobStatus, s.workshopCategory, s.workshopJob, s.workshopDesc,
                        s.syncManager, s.refresh,
                    ),
                )
            }, modifier = Modifier.fillMaxWidth()) { FilledButtonLabel("Stop Meeting & Save") }
        }
    }
}

@Composable
internal fun WorkdayVehicleView(s: WorkdayState) {
    val engine = s.engine
    WorkdayViewFrame(s, "Change Vehicle") {
        CodeDropdown(
            "Vehicle",
            s.directory.vehicleProfiles.map { "${it.code} · ${it.carType} (${it.registrationNumber})" to it.code },
            s.vehicleChangeId.value,
        ) { s.vehicleChangeId.value = it }
        DDWorkflowTextField(s.vehicleChangeMileage.value, { s.vehicleChangeMileage.value = it }, "Mileage (km)")
        DDWorkflowTextField(s.vehicleChangeReason.value, { s.vehicleChangeReason.value = it }, "Reason")
        Button(onClick = {
            withCurrentEventLocation(
                s.scope, s.locationCaptureInProgress, s.error, s.locationProvider, "Vehicle change",
                VehicleChangeHandler(
                    engine, s.vehicleChangeId.value, s.ctx, s.vehicleChangeReason, s.vehicleChangeMileage, s.currentView, s.activeStore,
                    s.jobBeforePhotoIds, s.jobAfterPhotoIds, s.jobCardScanIds, s.jobCardFieldValues, s.jobCardChecklistValues,
                    s.jobCardRowValues, s.selectedWorkdayTab, s.selectedJobId, s.jobId, s.jobClient, s.jobSite, s.jobDesc,
                    s.jobStatus, s.workshopCategory, s.workshopJob, s.workshopDesc, s.syncManager, s.refresh,
                ),
            )
        }, modifier = Modifier.fillMaxWidth()) { FilledButtonLabel("Change Vehicle") }
    }
}
