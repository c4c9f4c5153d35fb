/*
 * Wraps the delegation form's state in a reusable no-argument action that passes all of it to
 * delegateAssistantTask when invoked.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState
import com.velroto.android.domain.WorkdayEngine
import kotlinx.coroutines.CoroutineScope

/**
 * The MutableState fields are shared references, so the call sees the form's values as they are
 * when it is invoked. workerSecret, scope and engine are fixed when the instance is built.
 */
internal class DelegateAssistantTaskAction(
    private val workerSecret: String,
    private val scope: CoroutineScope,
    private val delegationSelectedAssistants: MutableState<Set<String>>,
    private val delegationTitle: MutableState<String>,
    private val delegationMessage: MutableState<String>,
    private val delegationSaving: MutableState<Boolean>,
    private val engine: WorkdayEngine,
    private val delegationJobId: MutableState<String>,
    private val delegationTaskType: MutableState<String>,
    private val delegationInstructions: MutableState<String>,
    private val delegationPriority: MutableState<String>,
) : () -> Unit {
    /**
     * Arguments are passed by name, so reordering the constructor parameters cannot change which
     * value reaches which parameter of delegateAssistantTask.
     */
    override fun invoke() {
        delegateAssistantTask(
            workerSecret = workerSecret,
            scope = scope,
            delegationSelectedAssistants = delegationSelectedAssistants,
            delegationTitle = delegationTitle,
            delegationMessage = delegationMessage,
            delegationSaving = delegationSaving,
            engine = engine,
            delegationJobId = delegationJobId,
            delegationTaskType = delegationTaskType,
            delegationInstructions = delegationInstructions,
            delegationPriority = delegationPriority,
        )
    }
}
