/*
 * Copies each new password value into the shared Compose state.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState

class PasswordChangeLambda(
  private val passwordState: MutableState<String>,
) : (String) -> Unit {
  override fun invoke(value: String) {
    passwordState.value = value
  }
}
