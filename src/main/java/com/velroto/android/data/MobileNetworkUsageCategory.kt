/*
 * Labels which byte field of a day record a sample's traffic is credited to.
 */
package com.velroto.android.data

enum class MobileNetworkUsageCategory {
    MEDIA,
    SYNC,
    API,
    TELEMETRY,
}
