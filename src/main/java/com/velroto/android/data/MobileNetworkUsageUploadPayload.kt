/*
 * Serializable upload body that pairs one device and app version with its list of mobile network
 * usage entries.
 */
package com.velroto.android.data

import kotlinx.serialization.Serializable

@Serializable
internal data class MobileNetworkUsageUploadPayload(
    val deviceId: String,
    val platform: String = "android",
    val appVersion: String,
    val entries: List<MobileNetworkUsageUploadEntry>,
)
