/*
 * Enum of three statuses, each serialized under its SerialName string instead of the constant
 * name.
 */
package com.velroto.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class WorkerTimelinePaidStatus {
    @SerialName("paid")
    PAID,
    @SerialName("unpaid")
    UNPAID,
    @SerialName("end_day")
    END_DAY,
}
