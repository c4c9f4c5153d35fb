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
    /** 显示名。 */
    val displayName: String? = null,
    /** 登录邮箱。 */
    val loginEmail: String? = null,
    /** 账号可用的角色列表。 */
    val allowedRoles: List<String> = emptyList(),
)
