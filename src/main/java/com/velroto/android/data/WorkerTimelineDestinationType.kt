/*
 * Destination kinds for a worker timeline, serialized by their SerialName strings; compared with
 * the context enum it adds OTHER and omits LEADING, WITH_TEAM and ENDED.
 */
package com.velroto.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class WorkerTimelineDestinationType {
    @SerialName("workshop")
    WORKSHOP,
    @SerialName("site")
    SITE,
    @SerialName("independent")
    INDEPENDENT,
    @SerialName("break")
    BREAK,
    @SerialName("home")
    HOME,
    @SerialName("other")
    OTHER
}
