/*
 * Shows one form that either signs in or, when register is true, creates an account and then signs
 * in. The field values, the error text and a busy flag live in remembered Compose state. The
 * button launches a coroutine that calls the repository. On success control passes to onSignedIn.
 * On failure the exception message is shown, or a fixed fallback text when there is none.
 */
package nl.quanorex.haven.ui.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import nl.quanorex.haven.R
import nl.quanorex.haven.data.HavenRepository

/** Sign in, or with [register] create an account and sign in; [onSwitch] goes to the other one. */
@Composable
fun AuthScreen(register: Boolean, repository: HavenRepository, onSignedIn: () -> Unit, onSwitch: () -> Unit) {
    var email by remember { mutableStateOf("") }
    var fullName by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    // True from the click until the repository call returns, so the disabled button cannot start a
    // second request meanwhile.
    var busy by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // Resolved here during composition because stringResource is composable and cannot be called
    // inside the coroutine's onFailure lambda.
    val failed = stringResource(if (register) R.string.register_failed else R.string.login_failed)
    Column(Modifier.padding(24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(stringResource(R.string.app_name), style = MaterialTheme.typography.headlineLarge)
        OutlinedTextField(email, { email = it }, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.email)) }, singleLine = true)
        if (register) {
            // Only shown when registering; in sign-in mode fullName is never sent, since login
            // takes just email and password.
            OutlinedTextField(fullName, { fullName = it }, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.full_name)) }, singleLine = true)
        }
        OutlinedTextField(
            password, { password = it }, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.password)) },
            singleLine = true, visualTransformation = PasswordVisualTransformation(),
        )
        // Cleared at the start of every attempt, so an old message disappears while the new
        // request runs.
        error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        Button(enabled = !busy, onClick = {
            busy = true
            error = null
            scope.launch {
                // Both calls return a Result. The coroutine runs in the composition's scope, so it
                // is cancelled if this screen leaves composition before the call finishes.
                val result = if (register) repository.registerAndLogin(email, fullName, password)
                else repository.login(email, password)
                // Reset before looking at the result, so both success and failure enable the
                // button again.
                busy = false
                // An exception with a null message falls back to failed, for example the
                // login_failed text in sign-in mode.
                result.onSuccess { onSignedIn() }.onFailure { error = it.message ?: failed }
            }
        }) { Text(stringResource(if (register) R.string.create_account else R.string.login)) }
        // Labels the link with the other mode, so it reads "login" when registering and "no
        // account yet" when signing in.
        TextButton(onClick = onSwitch) {
            Text(stringResource(if (register) R.string.login else R.string.no_account_yet))
        }
    }
}
