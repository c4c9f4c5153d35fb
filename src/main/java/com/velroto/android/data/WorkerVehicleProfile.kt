package com.velroto.android.data

import kotlinx.serialization.Serializable

/**
 * Vehicle profile: code, car type, registration number and nickname.
 */
@Serializable
data class WorkerVehicleProfile(
    val code: String,
    /** Car type name */
    val carType: String,
    /** Registration number */
    val registrationNumber: String,
    /** Nickname or note, may be null */
    val nickname: String? = null
)
