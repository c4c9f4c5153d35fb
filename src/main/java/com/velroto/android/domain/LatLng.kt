/*
 * Serializable, immutable pair of latitude and longitude stored as Doubles, with no range checks.
 */
package com.velroto.android.domain

import kotlinx.serialization.Serializable

@Serializable
data class LatLng(val lat: Double, val lng: Double)
