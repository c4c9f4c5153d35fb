package com.velroto.android.data

/**
 * Only the first four fields are required; the rest default to null or no roles.
 */
data class WorkerValidated(
    val tenantId: String,
    val businessName: String?,
    val employeeId: String?,
    val directory: WorkerDirectory,
    val businessIdentifier: String? = null,
    val authToken: String? = null,
    /** Display name. */
    val displayName: String? = null,
    /** Sign-in email. */
    val loginEmail: String? = null,
    /** The roles this account may use. */
    val allowedRoles: List<String> = emptyList(),
)
