/*
 * Stores edited reason text in shared state; the blocker request trims it later.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState

internal class BlockReasonChanged(
    private val subtaskBlockReasonState: MutableState<String>
) : Function1<String, Unit> {
  override fun invoke(value: String) {
    subtaskBlockReasonState.value = value
  }
}
