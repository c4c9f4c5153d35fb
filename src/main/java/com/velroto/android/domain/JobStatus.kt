/*
 * Serializable job outcome: either complete or with a return required.
 */
package com.velroto.android.domain

import kotlinx.serialization.Serializable

@Serializable
enum class JobStatus {
    complete,
    returnRequired,
}
