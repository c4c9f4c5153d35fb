/*
 * Serializable payload pairing a signoff role with a name, where both fields are required.
 */
package com.velroto.android.data

import kotlinx.serialization.Serializable

@Serializable
data class SiteQcSignoffBody(val role: String, val name: String)
