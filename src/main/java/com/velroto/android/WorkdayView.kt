/*
 * Enumerates the fourteen workday views, from HOME through END_DAY.
 */
package com.velroto.android

internal enum class WorkdayView {
    HOME, WORKSHOP, TRAVEL, SUPPLIER, FUEL, JOB, SITE_QC_MATERIALS,
    JOB_INSPECTIONS, INSPECTION, JOB_PHOTOS, JOB_CARD, MEETING, VEHICLE, END_DAY
}
