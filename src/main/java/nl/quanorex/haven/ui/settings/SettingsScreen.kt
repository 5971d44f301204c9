/*
 * Shows the account settings: profile colour, display name, password, app language, logout and
 * account deletion. The current user is fetched once into me. Colour and name updates replace me
 * with the returned user, so the header and the colour ring follow the server's answer. Every
 * server action runs in a coroutine from the composition's scope and reports through message. A
 * language choice is stored through LocaleManager, and then the activity is recreated.
 */
package nl.quanorex.haven.ui.settings

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import java.util.Locale
import kotlinx.coroutines.launch
import nl.quanorex.haven.R
import nl.quanorex.haven.data.HavenRepository
import nl.quanorex.haven.network.UserOut
import nl.quanorex.haven.network.displayName
import nl.quanorex.haven.ui.common.BackTopBar
import nl.quanorex.haven.ui.common.LocaleManager
import nl.quanorex.haven.ui.common.userColor
import nl.quanorex.haven.ui.common.userColors

@Composable
fun SettingsScreen(repository: HavenRepository, onBack: () -> Unit, onSignedOut: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var me by remember { mutableStateOf<UserOut?>(null) }
    var name by remember { mutableStateOf("") }
    var currentPassword by remember { mutableStateOf("") }
    var newPassword by remember { mutableStateOf("") }
    var message by remember { mutableStateOf<String?>(null) }
    var deleting by remember { mutableStateOf(false) }
    // Runs once when the screen enters composition. On failure me stays null, so the header and
    // the selection ring stay hidden and the name field stays empty.
    LaunchedEffect(Unit) { repository.me().onSuccess { me = it; name = it.fullName } }
    // Resolved in composition because coroutines cannot call stringResource. Code below uses them
    // by position: 0 is the profile text, 1 the password text and 2 the colour failure, so
    // reordering this list changes which text appears.
    val texts = listOf(R.string.profile_updated, R.string.password_changed, R.string.color_update_failed).map { stringResource(it) }
    // Result is covariant, so a Result<UserOut> can be passed here. On success a UserOut value
    // also replaces me. On failure the exception message is shown, and a null message clears any
    // earlier one.
    val show: (Result<Any>, String) -> Unit = { result, done ->
        result.onSuccess { if (it is UserOut) me = it; message = done }.onFailure { message = it.message }
    }

    Scaffold(topBar = { BackTopBar(stringResource(R.string.settings), onBack) }) { padding ->
        Column(
            Modifier.padding(padding).padding(horizontal = 16.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Only shown after me has loaded; the name and email are drawn in the user's own
            // colour.
            me?.let { Text(stringResource(R.string.signed_in_as, "${it.displayName} (${it.email})"), color = userColor(it.colorIndex)) }
            message?.let { Text(it, color = MaterialTheme.colorScheme.primary) }

            Text(stringResource(R.string.your_color), style = MaterialTheme.typography.titleSmall)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                userColors.forEachIndexed { index, color ->
                    val selected = me?.colorIndex == index
                    Box(
                        Modifier.size(32.dp).background(color, CircleShape)
                            .border(if (selected) 3.dp else 0.dp, Color.Black, CircleShape)
                            .clickable { scope.launch { repository.updateColor(index).onSuccess { me = it }.onFailure { message = texts[2] } } }
                            .testTag("color$index"),
                    )
                }
            }

            OutlinedTextField(name, { name = it }, label = { Text(stringResource(R.string.full_name)) }, singleLine = true)
            // The name is trimmed only for the request; the field keeps the untrimmed text until
            // me is reloaded.
            Button(onClick = { scope.launch { show(repository.updateDisplayName(name.trim()), texts[0]) } }) {
                Text(stringResource(R.string.edit_name))
            }

            OutlinedTextField(
                currentPassword, { currentPassword = it }, label = { Text(stringResource(R.string.current_password)) },
                singleLine = true, visualTransformation = PasswordVisualTransformation(),
            )
            OutlinedTextField(
                newPassword, { newPassword = it }, label = { Text(stringResource(R.string.new_password)) },
                singleLine = true, visualTransformation = PasswordVisualTransformation(),
            )
            // Both password fields keep their contents after a success or a failure.
            Button(onClick = { scope.launch { show(repository.changePassword(currentPassword, newPassword), texts[1]) } }) {
                Text(stringResource(R.string.change_password))
            }

            Text(stringResource(R.string.language), style = MaterialTheme.typography.titleSmall)
            Text(stringResource(R.string.language_subtitle))
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                // Without a stored choice this falls back to the system language. For example, on
                // a German device it gives "de", and then no chip is selected.
                val current = LocaleManager.getLanguage(context) ?: Locale.getDefault().language
                LocaleManager.languages.forEach { tag ->
                    val locale = Locale.forLanguageTag(tag)
                    // Saves the tag, then recreates the activity. When the context is not an
                    // Activity, only the saved value changes.
                    FilterChip(current == tag, {
                        LocaleManager.setLanguage(context, tag)
                        (context as? Activity)?.recreate()
                    }, { Text(locale.getDisplayLanguage(locale)) })
                }
            }

            // Whatever logout returns is ignored, and onSignedOut always follows once it
            // completes.
            TextButton(onClick = { scope.launch { repository.logout(); onSignedOut() } }) { Text(stringResource(R.string.logout)) }
            // Only opens the confirmation dialog; nothing is deleted until the user confirms
            // there.
            TextButton(onClick = { deleting = true }) { Text(stringResource(R.string.delete_account), color = MaterialTheme.colorScheme.error) }
        }
    }

    if (deleting) {
        // Confirm closes the dialog before deleting. On failure the user stays on this screen and
        // the error message is shown.
        AlertDialog(
            onDismissRequest = { deleting = false },
            title = { Text(stringResource(R.string.delete_account)) },
            text = { Text(stringResource(R.string.delete_account_confirm)) },
            confirmButton = {
                TextButton(onClick = {
                    deleting = false
                    scope.launch { repository.deleteAccount().onSuccess { onSignedOut() }.onFailure { message = it.message } }
                }) { Text(stringResource(R.string.delete)) }
            },
            dismissButton = { TextButton(onClick = { deleting = false }) { Text(stringResource(R.string.cancel)) } },
        )
    }
}
