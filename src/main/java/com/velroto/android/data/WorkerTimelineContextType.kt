/*
 * Lists the contexts a worker timeline can be in; kotlinx.serialization encodes each by its
 * SerialName string, so renaming a constant leaves the wire format unchanged.
 */
package com.velroto.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class WorkerTimelineContextType {
    @SerialName("leading")
    LEADING,
    @SerialName("with_team")
    WITH_TEAM,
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
    @SerialName("ended")
    ENDED
}
