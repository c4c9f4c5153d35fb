package com.velroto.android

import androidx.compose.runtime.MutableState

internal class AdminCreateJobSetApproval(private val approvalState: MutableState<Boolean>) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        // This flag becomes clientApproval on the draft built when saving.
        approvalState.value = checked
    }
}
