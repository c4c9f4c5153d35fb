/*
 * Holds job card settings as a serializable value whose fields all have defaults, so input missing
 * any key still decodes.
 */
package com.velroto.android.data

import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization skips default values when encoding unless the Json instance sets
 * encodeDefaults.
 */
@Serializable
data class WorkerJobCardConfig(
    val enabled: Boolean = true,
    val templateId: String = "classic-trade",
    val templateName: String = "Classic Trade Job Card",
    val templateMode: String = "preset",
    val requireCustomerSignature: Boolean = true,
    val requireEmployeeSignature: Boolean = true,
    val showTemplateFieldsInApp: Boolean = true,
    val notes: String = "",
    val templateDefinition: WorkerJobCardTemplateDefinition? = null
)
