/*
 * Serializable two-value category that marks a private segment as non-work or work-related.
 */
package com.velroto.android.domain

import kotlinx.serialization.Serializable

@Serializable
enum class PrivateTimeCategory { privateNonWork, workRelated }
