/*
 * Models a mobile login reply decoded with kotlinx.serialization.
 */
package com.velroto.android.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so keys missing from the payload decode to null, an empty role
 * list or false instead of failing.
 */
@Serializable
data class MobileLoginResponse(
    val ok: Boolean? = null,
    val token: String? = null,
    val tenantId: String? = null,
    val businessCode: String? = null,
    val businessName: String? = null,
    val workerCode: String? = null,
    val displayName: String? = null,
    val loginEmail: String? = null,
    val allowedRoles: List<String> = emptyList(),
    val roleSelectionRequired: Boolean = false,
    val error: String? = null,
    val message: String? = null,
)
