package com.velroto.android.data

import kotlinx.serialization.Serializable

@Serializable
/**
 * 服务端统一错误体。
 */
data class ProjectApiError(
    val error: String? = null,
    val message: String? = null,
    val code: String? = null,
)
