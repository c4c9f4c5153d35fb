/*
 * Lists the kinds of worker timeline transition. Each one is written and read as the snake_case
 * text in its SerialName.
 */
package com.velroto.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class WorkerTimelineTransitionType {
    /**
     * Renaming a constant keeps its wire text, but editing a SerialName changes what is sent and
     * accepted.
     */
    @SerialName("start_day")
    START_DAY,

    @SerialName("start_leading")
    START_LEADING,

    @SerialName("join_team")
    JOIN_TEAM,

    @SerialName("drop_off")
    DROP_OFF,

    @SerialName("fetch_rejoin")
    FETCH_REJOIN,

    @SerialName("transfer_team")
    TRANSFER_TEAM,

    @SerialName("work_independently")
    WORK_INDEPENDENTLY,

    @SerialName("end_day")
    END_DAY,
}
