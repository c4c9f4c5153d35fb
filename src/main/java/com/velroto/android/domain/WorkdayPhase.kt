/*
 * Serializable phases of a workday, from start to end; kotlinx.serialization writes each one by
 * its constant name exactly as spelled here.
 */
package com.velroto.android.domain

import kotlinx.serialization.Serializable

@Serializable
enum class WorkdayPhase {
    start, travel, workshop, supplier, fuel, job, privateTime, end
}
