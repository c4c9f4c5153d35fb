/*
 * Handles the sign-in tap by checking the typed fields, marking the form as loading and launching
 * SignInLambda in the given scope. SignInLambda uses the same state holders and is the step that
 * clears the loading flag and sets any failure message.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState
import com.velroto.android.data.WorkerDirectory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SignInClickLambda(
  private val scope: CoroutineScope,
  private val loginEmailState: MutableState<String>,
  private val passwordState: MutableState<String>,
  private val errorState: MutableState<String>,
  private val loadingState: MutableState<Boolean>,
  private val onSignIn: (String, String, String, String, String, WorkerDirectory, String, List<String>) -> Unit,
) : () -> Unit {
  override fun invoke() {
    val loginEmail = loginEmailState.value.trim()
    val password = passwordState.value
    // A field holding only whitespace counts as empty, so no request is launched for it.
    if (loginEmail.isBlank() || password.isBlank()) {
      errorState.value = "Enter login email and password."
      return
    }
    loadingState.value = true
    // The old error is cleared before launching so that an earlier failure message does not stay
    // visible during the new attempt.
    errorState.value = ""
    scope.launch {
      SignInLambda(
        loginEmailState = loginEmailState,
        passwordState = passwordState,
        loadingState = loadingState,
        onSignIn = onSignIn,
        errorState = errorState,
      ).invoke()
    }
  }
}
