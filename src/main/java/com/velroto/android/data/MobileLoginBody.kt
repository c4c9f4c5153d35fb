package com.velroto.android.data

import kotlinx.serialization.Serializable

/**
 * Login request; both keys are always sent.
 */
@Serializable
data class MobileLoginBody(
    val email: String,
    val password: String,
)
