/*
 * Holds one admin job as typed fields, with before, after and note counts, alongside the
 * JSONObject in raw.
 */
package com.velroto.android

import org.json.JSONObject

/**
 * Generated equals and hashCode also compare raw.
 */
data class AndroidAdminJob(
    val id: String,
    val title: String,
    val client: String,
    val site: String,
    val address: String,
    val description: String,
    val status: String,
    val priority: String,
    val date: String,
    val time: String,
    val durationMinutes: Int,
    val employees: List<String>,
    val beforeCount: Int,
    val afterCount: Int,
    val noteCount: Int,
    val reviewStatus: String,
    val raw: JSONObject
)
