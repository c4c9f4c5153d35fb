/*
 * Serializable pair of an item id and its completed flag.
 */
package com.velroto.android.data

import kotlinx.serialization.Serializable

@Serializable
data class JobSubtaskChecklistBody(
    val id: String,
    val completed: Boolean,
)
