/*
 * Reads the current email and password states and passes them to the worker login call, returning
 * its Result unchanged.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState
import com.velroto.android.data.WorkerAuthService
import com.velroto.android.data.WorkerValidated

class LoginResultLambda(
  private val loginEmailState: MutableState<String>,
  private val passwordState: MutableState<String>,
) {
  suspend operator fun invoke(): Result<WorkerValidated> {
    // Only the email is trimmed, so the password is sent exactly as typed.
    return WorkerAuthService.login(
      email = loginEmailState.value.trim(),
      password = passwordState.value,
    )
  }
}
