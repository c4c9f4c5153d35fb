/*
 * Stores the toggled flag in shared state that the blocker request later sends.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState

internal class CanContinueChanged(
    private val subtaskCanContinueState: MutableState<Boolean>
) : Function1<Boolean, Unit> {
  override fun invoke(value: Boolean) {
    subtaskCanContinueState.value = value
  }
}
