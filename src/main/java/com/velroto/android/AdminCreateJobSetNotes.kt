package com.velroto.android

import androidx.compose.runtime.MutableState

internal class AdminCreateJobSetNotes(private val notesState: MutableState<Boolean>) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        // This flag becomes jobNotes on the draft built when saving.
        notesState.value = checked
    }
}
