/*
 * An IllegalStateException that also carries a numeric status code and an optional string code.
 */
package com.velroto.android.data

class ProjectRequestException(
    val statusCode: Int,
    val code: String?,
    message: String,
) : IllegalStateException(message)
