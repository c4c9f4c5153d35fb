/*
 * Holds one person's timesheet totals, a day count and status text.
 */
package com.velroto.android

data class AndroidAdminTimesheet(
    val id: String, val name: String, val regular: Double,
    val overtime: Double, val days: Int, val status: String,
)
