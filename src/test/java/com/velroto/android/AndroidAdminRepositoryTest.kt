package com.velroto.android

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AndroidAdminRepositoryTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    private fun answering(vararg bodies: Pair<String, String>) = FakeHttp { call ->
        bodies.firstOrNull { call.path.contains(it.first) }?.let { 200 to it.second } ?: (403 to """{"error":"Manager role required"}""")
    }

    @Test
    fun loadParsesEachSectionFromItsAlternativeKeys() = runBlocking {
        app.getSharedPreferences("velroto", Context.MODE_PRIVATE).edit().putString("velroto_id_token", "tok").commit()
        answering(
            "/planned-jobs?" to """{"items":[{"job_id":42,"workDescription":"Fit pump","client":"Acme","assignedEmployeeCodes":["E1",""],"beforePhotos":["a","b"]}]}""",
            "/qc/jobs?" to """{"records":[{"id":"Q1","title":"Check","review":{"status":"approved"}}]}""",
            "/assistant-live-status" to """{"staff":[{"workerCode":"e1","firstName":"Ann","lastName":"Lee","phase":"Travel"}]}""",
            "/live-locations" to """{"rows":[{"code":"E1","lat":1.5,"lon":2.5,"address":"Depot"},{"code":"E2","name":"Bob"}]}""",
            "/workdays?" to """{"workdays":[{"employeeCode":"E1","employeeName":"Ann","totalHours":10},{"employeeCode":"E1","rawData":{"hours":6},"reviewStatus":"pending_review"}]}""",
        ).use { http ->
            val snapshot = AndroidAdminRepository(app).load().getOrThrow()

            with(snapshot.jobs.single()) {
                assertEquals(listOf("42", "Fit pump", "Acme", "planned", listOf("E1"), 2), listOf(id, title, client, status, employees, beforeCount))
            }
            assertEquals("Q1" to "approved", snapshot.reviews.single().let { it.id to it.reviewStatus })
            assertEquals(listOf("Ann Lee", "Bob"), snapshot.team.map { it.name })
            with(snapshot.team.first()) { assertEquals(listOf("e1", "Travel", "Depot", 1.5, 2.5), listOf(id, activity, location, latitude, longitude)) }
            assertEquals("Offline", snapshot.team.last().activity)
            with(snapshot.timesheets.single()) { assertEquals(listOf(14.0, 2.0, 2, "Pending review"), listOf(regular, overtime, days, status)) }
            assertTrue(http.calls.all { it.auth == "Bearer tok" && it.path.startsWith("/api/v1/business/") })
        }
    }

    @Test
    fun loadFailsOnlyWhenEverySectionIsEmpty() = runBlocking {
        answering().use {
            assertEquals(
                "The Management workspace could not load. Check that this login still has the Manager role.",
                AndroidAdminRepository(app).load().exceptionOrNull()?.message,
            )
        }
        answering("/live-locations" to """{"rows":[{"code":"E2"}]}""").use {
            assertEquals(listOf("E2"), AndroidAdminRepository(app).load().getOrThrow().team.map { it.id })
        }
    }
}
