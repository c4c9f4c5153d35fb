/*
 * Serializable request body naming one assistant, a target team leader, a transfer time and a
 * reason.
 */
package com.velroto.android.data

import kotlinx.serialization.Serializable

@Serializable
data class AssistantTeamTransferRequest(
    val assistantId: String,
    val toTeamLeaderId: String,
    val transferredAt: String,
    val reason: String,
)
