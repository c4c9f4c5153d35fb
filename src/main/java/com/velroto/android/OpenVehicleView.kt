/*
 * Prefills the vehicle change form from the engine before showing the vehicle screen, so the
 * screen opens already filled.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState
import com.velroto.android.domain.WorkdayEngine

internal class OpenVehicleView(
    private val engine: WorkdayEngine,
    private val vehicleChangeId: MutableState<String>,
    private val vehicleChangeMileage: MutableState<String>,
    private val currentView: MutableState<WorkdayView>
) : () -> Unit {
    override fun invoke() {
        // A missing vehicle id becomes an empty field.
        vehicleChangeId.value = engine.record.vehicleId.orEmpty()
        // No rolling mileage leaves the field empty; otherwise 48210 becomes "48210".
        vehicleChangeMileage.value = engine.rollingMileage?.toString().orEmpty()
        currentView.value = WorkdayView.VEHICLE
    }
}
