/*
 * Shows a full-screen dialog for creating or editing a note, seeded from the given note, or from
 * blank fields when it is null. The edit fields, the saving flag, the error message and the menu
 * flag live in remembered MutableStates. These are passed, with the callbacks and a coroutine
 * scope, to a factory whose returned composable is invoked inside the Surface. Back presses and
 * dismiss requests go through a dirty check that opens a discard confirmation instead of closing.
 * The confirmation is drawn outside the full-screen Dialog and closes the editor only from its
 * confirm button.
 */
package nl.quanorex.haven.ui.asset.notes

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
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
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import nl.quanorex.haven.R
import nl.quanorex.haven.network.NoteOut

@Composable
fun NoteEditScreen(
    note: NoteOut?,
    existingCategories: List<String> = emptyList(),
    onSave: suspend (title: String, body: String, category: String?) -> String?,
    onDelete: () -> Unit,
    onDismiss: () -> Unit,
) {
    // A null note means a new note, so empty strings become the baselines for the dirty check and
    // an untouched new note counts as clean.
    val initialCategory = note?.category ?: ""
    val initialTitle = note?.title ?: ""
    val initialBody = note?.body ?: ""

    // These remember calls have no keys, so the fields are seeded only on first composition; a
    // different note passed later changes the baselines but not these values.
    val titleState = remember { mutableStateOf(initialTitle) }
    val title by titleState
    val bodyState = remember { mutableStateOf(initialBody) }
    val body by bodyState
    val categoryState = remember { mutableStateOf(initialCategory) }
    val category by categoryState
    val categoryMenuOpenState = remember { mutableStateOf(false) }
    val savingState = remember { mutableStateOf(false) }
    val saving by savingState
    val errorMsgState = remember { mutableStateOf<String?>(null) }
    val showDiscardDialogState = remember { mutableStateOf(false) }
    var showDiscardDialog by showDiscardDialogState

    // Recomputed on every recomposition against the baselines, so typing title "A" to "AB" and
    // back to "A" makes the screen clean again.
    val isDirty = title != initialTitle || body != initialBody || category != initialCategory
    val scope = rememberCoroutineScope()

    // Asks for confirmation before dropping unsaved edits.
    val dismiss: () -> Unit = remember(isDirty, onDismiss) {
        {
            // isDirty is captured, so remember is keyed on it; saving reads the state when called,
            // so during a save this closes immediately without asking.
            if (isDirty && !saving) showDiscardDialog = true else onDismiss()
        }
    }

    // Back and outside clicks are turned off so closing only happens through the handlers here;
    // dropping the platform width lets fillMaxSize cover the screen.
    Dialog(
        onDismissRequest = dismiss,
        properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false, usePlatformDefaultWidth = false),
    ) {
        val back: () -> Unit = remember(isDirty, onDismiss) {
            {
                if (isDirty && !saving) showDiscardDialog = true else onDismiss()
            }
        }
        // Registered inside the Dialog content so it catches back presses in the dialog's window,
        // where dismissOnBackPress is disabled.
        BackHandler(enabled = true, onBack = back)
        Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
            // The trailing () runs the returned composable; the MutableStates themselves are
            // passed, so writes made there recompose this screen and update isDirty.
            NoteEditScreenNoteEditScreenClosure2x2(
                note,
                isDirty,
                onDismiss,
                savingState,
                showDiscardDialogState,
                onDelete,
                scope,
                onSave,
                errorMsgState,
                titleState,
                bodyState,
                categoryState,
                existingCategories,
                categoryMenuOpenState,
            )()
        }
    }

    // Both onDismissRequest and the keep-editing button only hide the prompt and leave the edits
    // in place.
    if (showDiscardDialog) {
        AlertDialog(
            onDismissRequest = { showDiscardDialog = false },
            confirmButton = {
                Button(onClick = { showDiscardDialog = false; onDismiss() }) {
                    ConfirmDiscardLabel()
                }
            },
            dismissButton = { TextButton(onClick = { showDiscardDialog = false }) { CancelDiscardLabel() } },
            title = { DiscardDialogTitle() },
            text = { DiscardDialogText() },
        )
    }
}

/**
 * Each of these wrappers shows one string resource in the discard prompt.
 */
@Composable
private fun ConfirmDiscardLabel() = Text(stringResource(R.string.discard))

@Composable
private fun CancelDiscardLabel() = Text(stringResource(R.string.keep_editing))

@Composable
private fun DiscardDialogTitle() = Text(stringResource(R.string.discard_changes))

@Composable
private fun DiscardDialogText() = Text(stringResource(R.string.discard_changes_body))
