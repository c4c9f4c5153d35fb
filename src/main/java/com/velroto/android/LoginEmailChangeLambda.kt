/*
 * Copies each edited login email into the shared Compose state, untrimmed.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState

class LoginEmailChangeLambda(
  private val loginEmailState: MutableState<String>,
) : (String) -> Unit {
  override fun invoke(value: String) {
    loginEmailState.value = value
  }
}
