/*
 * Serializable wrapper whose single receipt field holds a ProjectProgressReceipt.
 */
package com.velroto.android.data

import kotlinx.serialization.Serializable

@Serializable
data class ProjectReceiptResponse(val receipt: ProjectProgressReceipt)
