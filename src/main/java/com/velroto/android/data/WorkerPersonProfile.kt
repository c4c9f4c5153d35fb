/*
 * Serializable person record; decoding requires code and both names, while email may be absent.
 */
package com.velroto.android.data

import kotlinx.serialization.Serializable

@Serializable
data class WorkerPersonProfile(
    val code: String,
    val firstName: String,
    val lastName: String,
    val email: String? = null
)
