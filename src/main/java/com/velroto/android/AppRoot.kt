package com.velroto.android

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.PasswordVisualTransformation
import com.velroto.android.data.WorkerDirectory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Session keys: written at sign-in, read across the app, removed at sign-out.
private val sessionKeys = listOf(
    "velroto_id_token", "velroto_business_code", "velroto_business_name", "velroto_allowed_roles",
    "velroto_tenant_id", "velroto_employee_id", "velroto_login_email", "velroto_workspace",
)

internal fun readPref(ctx: Context, key: String): String =
    ctx.getSharedPreferences("velroto", Context.MODE_PRIVATE).getString(key, "").orEmpty()

internal fun writePref(ctx: Context, key: String, value: String) {
    ctx.getSharedPreferences("velroto", Context.MODE_PRIVATE).edit().putString(key, value).apply()
}

internal fun clearSessionPrefs(ctx: Context) {
    val editor = ctx.getSharedPreferences("velroto", Context.MODE_PRIVATE).edit()
    sessionKeys.forEach(editor::remove)
    editor.apply()
}

/** Signed out: the sign-in screen. Signed in: the subscription gate, then the chosen workspace. */
@Composable
fun AppRoot() {
    val ctx = LocalContext.current
    val signedIn = remember { mutableStateOf(readPref(ctx, "velroto_id_token").isNotBlank()) }
    // Held here so the directory that sign-in returned reaches the workspaces without a reload.
    val directory = remember { mutableStateOf<WorkerDirectory?>(null) }
    if (!signedIn.value) {
        LoginScreen(AppRootSignInAction(ctx, signedIn, directory))
        return
    }
    SignedInApp(ctx, signedIn, directory)
}

/** Keeps the session where the rest of the app reads it. */
internal class AppRootSignInAction(
    private val ctx: Context,
    private val signedIn: MutableState<Boolean>,
    private val directory: MutableState<WorkerDirectory?>,
) : (String, String, String, String, String, WorkerDirectory, String, List<String>) -> Unit {
    override fun invoke(
        businessIdentifier: String,
        businessName: String,
        token: String,
        employeeId: String,
        tenantId: String,
        workerDirectory: WorkerDirectory,
        loginEmail: String,
        allowedRoles: List<String>,
    ) {
        writePref(ctx, "velroto_business_code", businessIdentifier)
        writePref(ctx, "velroto_business_name", businessName)
        writePref(ctx, "velroto_id_token", token)
        writePref(ctx, "velroto_employee_id", employeeId)
        writePref(ctx, "velroto_tenant_id", tenantId)
        writePref(ctx, "velroto_login_email", loginEmail)
        writePref(ctx, "velroto_allowed_roles", allowedRoles.joinToString(","))
        directory.value = workerDirectory
        signedIn.value = true
    }
}

@Composable
private fun LoginScreen(onSignIn: (String, String, String, String, String, WorkerDirectory, String, List<String>) -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val loginEmail = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val error = remember { mutableStateOf("") }
    val loading = remember { mutableStateOf(false) }
    AppSurface("DD Work Record", "Sign in to your workday") {
        SectionCard("Worker login") {
            OutlinedTextField(
                loginEmail.value, LoginEmailChangeLambda(loginEmail),
                label = { Text("Login email") }, singleLine = true, modifier = Modifier.fillMaxWidth(),
            )
            OutlinedTextField(
                password.value, PasswordChangeLambda(password),
                label = { Text("Password") }, singleLine = true, modifier = Modifier.fillMaxWidth(),
                visualTransformation = PasswordVisualTransformation(),
            )
            if (error.value.isNotBlank()) Text(error.value, color = MaterialTheme.colorScheme.error)
            PrimaryActionButton(
                text = if (loading.value) "Signing In..." else "Sign In",
                enabled = !loading.value,
                onClick = SignInClickLambda(scope, loginEmail, password, error, loading, onSignIn),
            )
            with(WebsiteLinkContent(ctx)) { invoke() }
        }
    }
}

@Composable
private fun SignedInApp(ctx: Context, signedIn: MutableState<Boolean>, directory: MutableState<WorkerDirectory?>) {
    val managementAllowed = readPref(ctx, "velroto_allowed_roles").split(',').any { it == "manager" || it == "admin" }
    val workspace = remember {
        mutableStateOf(readPref(ctx, "velroto_workspace").ifBlank { if (managementAllowed) "admin" else "employee" })
    }
    val scope = rememberCoroutineScope()
    val directoryLoading = remember { mutableStateOf(false) }
    val directoryError = remember { mutableStateOf("") }
    val refreshDirectory = remember { RefreshDirectoryAction(ctx, scope, directory, directoryLoading, directoryError) }
    val signOut = AppRootSignOutAction(ctx, signedIn)
    if (workspace.value == "admin" && managementAllowed) {
        AppSurface("Management", readPref(ctx, "velroto_business_name")) {
            PrimaryActionButton("Employee Workspace", onClick = AppRootEmployeeWorkspaceAction(ctx, workspace))
            SecondaryActionButton("Log out", onClick = signOut)
        }
        return
    }
    // After a restart only the token is kept, so the directory is loaded again.
    LaunchedEffect(Unit) { if (directory.value == null) refreshDirectory() }
    val workerDirectory = directory.value
    AppSurface("Workday", readPref(ctx, "velroto_business_name")) {
        if (workerDirectory == null) {
            if (directoryLoading.value) CircularProgressIndicator()
            if (directoryError.value.isNotBlank()) Text(directoryError.value, color = MaterialTheme.colorScheme.error)
        }
        PrimaryActionButton(
            text = if (directoryLoading.value) "Refreshing Job Schedule..." else "Refresh Job Schedule",
            enabled = !directoryLoading.value,
            onClick = refreshDirectory,
        )
        if (managementAllowed) SecondaryActionButton("Management Workspace", onClick = AppRootAdminWorkspaceAction(managementAllowed, ctx, workspace))
        SecondaryActionButton("Log out", onClick = signOut)
    }
}

/** Reloads the worker directory with the stored business code and token. */
internal class RefreshDirectoryAction(
    private val ctx: Context,
    private val scope: CoroutineScope,
    private val directory: MutableState<WorkerDirectory?>,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        if (loading.value) return
        loading.value = true
        error.value = ""
        scope.launch {
            val result = withContext(Dispatchers.IO) {
                validateWorkerDirectory(readPref(ctx, "velroto_business_code"), readPref(ctx, "velroto_id_token"))
            }
            loading.value = false
            result.onSuccess { directory.value = it.directory }
                .onFailure { error.value = it.message ?: "The job schedule could not be loaded." }
        }
    }
}
