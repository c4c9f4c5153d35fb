/*
 * Runs the login on the IO dispatcher, then, back in the caller's context, clears the loading flag
 * and either passes the validated worker's details to onSignIn or shows the failure message.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState
import com.velroto.android.data.WorkerDirectory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SignInLambda(
  private val loginEmailState: MutableState<String>,
  private val passwordState: MutableState<String>,
  private val loadingState: MutableState<Boolean>,
  private val onSignIn: (String, String, String, String, String, WorkerDirectory, String, List<String>) -> Unit,
  private val errorState: MutableState<String>,
) {
  suspend operator fun invoke() {
    val result = withContext(Dispatchers.IO) {
      LoginResultLambda(loginEmailState, passwordState).invoke()
    }
    // The flag is reset before the branches run, so it clears on both success and failure.
    loadingState.value = false
    // A missing business identifier falls back to tenantId, a missing token or employee id becomes
    // an empty string, and a missing login email falls back to the trimmed typed one.
    result.onSuccess { validated ->
      onSignIn(
        validated.businessIdentifier ?: validated.tenantId,
        // Display name falls back to the business identifier when missing or blank
        validated.businessName?.ifBlank { validated.businessIdentifier ?: validated.tenantId }
          ?: validated.businessIdentifier ?: validated.tenantId,
        validated.authToken.orEmpty(),
        validated.employeeId.orEmpty(),
        validated.tenantId,
        validated.directory,
        validated.loginEmail ?: loginEmailState.value.trim(),
        validated.allowedRoles,
      )
    }.onFailure {
      // A failure without a message shows a generic text instead.
      errorState.value = it.message ?: "Sign-in failed."
    }
  }
}
