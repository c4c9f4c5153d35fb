/*
 * Unit-tests project rules without any UI: the validation and normalising done by
 * ProjectProgressRequest.create, ProjectStartPolicy.mayUseOfflineFallback, and how
 * WorkerProjectService turns FakeHttp responses into failures. rejected wraps create and returns
 * the exception message, or null when the report is accepted, so each rule is checked by the text
 * it produces.
 */
package com.velroto.android.data

import com.velroto.android.FakeHttp
import java.io.IOException
import javax.net.ssl.SSLException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ProjectRulesTest {
    /**
     * A complete context; each invalid case changes one field of it with copy.
     */
    private val context = WorkerProjectContext(
        jobId = "J1", projectId = "P1", milestoneId = "M1", unit = "m", contextVersion = "3", contextToken = "tok",
    )

    private fun rejected(context: WorkerProjectContext = this.context, quantity: Double = 1.0, notes: String = "", photos: List<String> = emptyList()): String? =
        runCatching { ProjectProgressRequest.create(context, quantity, notes, photos) }.exceptionOrNull()?.message

    @Test
    fun createRejectsEachInvalidReportWithItsMessage() {
        assertEquals("A milestone is required to report quantity.", rejected(context.copy(milestoneId = null)))
        assertEquals("Refresh this job's project context before reporting progress.", rejected(context.copy(contextToken = " ")))
        // Zero, negative, NaN and a value just above 1e12 all give the same message.
        listOf(0.0, -1.0, Double.NaN, 1e12 + 1).forEach {
            assertEquals("Enter a positive amount completed in this report.", rejected(quantity = it))
        }
        // Seven decimal places are refused.
        assertEquals("Use no more than six decimal places.", rejected(quantity = 0.1234567))
        // The limits are 8000 characters of notes and 50 photos, and one more than each is
        // refused.
        assertEquals("Progress notes must be at most 8000 characters.", rejected(notes = "x".repeat(8_001)))
        assertEquals("Attach at most 50 photos per report.", rejected(photos = (1..51).map { "p$it" }))
    }

    @Test
    fun createKeepsAValidReportTrimmedAndDeduplicated() {
        // 51 ids with p1 twice: after removing the duplicate, 50 remain, which is exactly at the
        // limit, and the order of first appearance is kept.
        val photos = (1..50).map { "p$it" } + "p1"
        val request = ProjectProgressRequest.create(context, 1.25, "  GRN 7  ", photos)
        assertEquals("GRN 7", request.notes)
        assertEquals((1..50).map { "p$it" }, request.evidenceMediaIds)
        assertEquals(listOf("J1", "P1", "M1", "3", "tok"), listOf(request.jobId, request.projectId, request.milestoneId, request.contextVersion, request.contextToken))
        // Each request gets a generated client event id with the android-project: prefix.
        assertTrue(request.clientEventId.startsWith("android-project:"))
    }

    @Test
    fun onlyAnOfflineStartCheckWithoutCachedContextMayFallBack() {
        // Fallback needs all three: the first flag true, no cached context and an IOException.
        // SSLException is an IOException subclass, yet it is still refused.
        assertTrue(ProjectStartPolicy.mayUseOfflineFallback(true, null, IOException()))
        assertFalse(ProjectStartPolicy.mayUseOfflineFallback(false, null, IOException()))
        assertFalse(ProjectStartPolicy.mayUseOfflineFallback(true, context, IOException()))
        assertFalse(ProjectStartPolicy.mayUseOfflineFallback(true, null, SSLException("tls")))
        assertFalse(ProjectStartPolicy.mayUseOfflineFallback(true, null, IllegalStateException()))
    }

    @Test
    fun aRefusedStartCheckIsNotOfflineButAnUnreachableServerIs() = runBlocking {
        // A 200 reply with allowed false is a refusal carrying the blocked reason, not a network
        // failure, so it gives no fallback.
        FakeHttp { 200 to """{"allowed":false,"context":{"jobId":"J1","projectId":"P1","blockedReason":"Waiting for steel"}}""" }.use { http ->
            val refused = WorkerProjectService.checkStart("tok", "J1", null, null).exceptionOrNull()!!
            assertEquals("Waiting for steel", refused.message)
            assertFalse(ProjectStartPolicy.mayUseOfflineFallback(true, null, refused))
            // The token is sent as a Bearer Authorization header, on the single call made.
            assertEquals("Bearer tok", http.calls.single().auth)
            http.goOffline()
            // Once offline, the failure counts as unreachable and fallback is allowed.
            val offline = WorkerProjectService.checkStart("tok", "J1", null, null).exceptionOrNull()!!
            assertTrue(ProjectStartPolicy.mayUseOfflineFallback(true, null, offline))
        }
    }

    @Test
    fun aServerErrorBodyBecomesProjectRequestException() = runBlocking {
        FakeHttp { 409 to """{"error":"Context is stale","code":"stale_context"}""" }.use {
            // A 409 reply with error and code fields becomes a ProjectRequestException carrying
            // the status, the code and the error text as its message.
            val error = WorkerProjectService.submit("tok", ProjectProgressRequest.create(context, 2.0, "", emptyList())).exceptionOrNull()
            error as ProjectRequestException
            assertEquals(listOf(409, "stale_context", "Context is stale"), listOf(error.statusCode, error.code, error.message))
        }
    }
}
