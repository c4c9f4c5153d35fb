/*
 * Bundles review-submission dependencies into a no-argument callback that calls submitReview with
 * true as its approval flag.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class SubmitApprovedReviewAction(
    private val scope: CoroutineScope,
    private val repository: AndroidAdminRepository,
    private val onSaved: () -> Unit,
    private val job: MutableState<AndroidAdminJob>,
    private val comment: MutableState<String>,
    private val working: MutableState<Boolean>,
    private val error: MutableState<String>,
) : () -> Unit {
    /**
     * Job id and comment are read at each call, so later edits to those states are what gets
     * submitted.
     */
    override fun invoke() = submitReview(scope, repository, job.value.id, true, comment.value, WorkingStateSetter(working), ErrorStateSetter(error), onSaved)
}
