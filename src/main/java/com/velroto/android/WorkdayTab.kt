/*
 * Enumerates the four workday tabs, in declaration order.
 */
package com.velroto.android

internal enum class WorkdayTab { CHECKLISTS, WORKFLOW, ASSISTANCE, MESSAGES }
