/*
 * Carries feature toggles and unit and job ID settings decoded via kotlinx.serialization, with
 * defaults for absent fields, plus normalized views of the two string settings.
 */
package com.velroto.android.data

import kotlinx.serialization.Serializable

@Serializable
data class WorkerAppConfig(
    val jobCardsEnabled: Boolean = true,
    val beforePhotosEnabled: Boolean = true,
    val afterPhotosEnabled: Boolean = true,
    val accommodationEnabled: Boolean = false,
    val subsistenceEnabled: Boolean = false,
    val fuelVolumeUnit: String = "liters",
    val jobIdMode: String = "manual",
) {
    /**
     * Trims and lowercases first, so " US-Gallons " gives "us_gallons"; anything unrecognized,
     * even blank, gives "liters".
     */
    val normalizedFuelVolumeUnit: String
        get() = when (fuelVolumeUnit.trim().lowercase()) {
            "imperial-gallons", "imperial_gallons", "imperial gallons" -> "imperial_gallons"
            "us_gallons", "us gallons", "us-gallons" -> "us_gallons"
            else -> "liters"
        }

    /**
     * Exact match without trimming or case folding: "Planned_Required" gives "manual".
     */
    val normalizedJobIdMode: String
        get() = when (jobIdMode) {
            "planned_required", "planned_optional" -> jobIdMode
            else -> "manual"
        }
}
