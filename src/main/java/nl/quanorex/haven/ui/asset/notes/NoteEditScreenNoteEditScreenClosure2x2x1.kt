/*
 * Draws the note editor's top app bar from values and state holders handed in by the screen that
 * builds it. The MutableState fields are shared with that screen: the title, body and category
 * text, the saving flag, the error message and the discard-dialog flag. Save runs in the caller's
 * coroutine scope, and the bar reads and writes the shared state around the awaited onSave call.
 */
package nl.quanorex.haven.ui.asset.notes

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import nl.quanorex.haven.R
import nl.quanorex.haven.network.NoteOut

// region Top bar
/**
 * Top bar of the note editor: close (asks first when there are unsaved edits), the title,
 * delete for an existing note and save, which shows the saving state and the save error.
 */
internal class NoteEditScreenNoteEditScreenClosure2x2x1(
    private val note: NoteOut?,
    private val isDirty: Boolean,
    private val onDismiss: () -> Unit,
    private val saving: MutableState<Boolean>,
    private val showDiscardDialog: MutableState<Boolean>,
    private val onDelete: () -> Unit,
    private val scope: CoroutineScope,
    private val onSave: suspend (title: String, body: String, category: String) -> String?,
    private val errorMsg: MutableState<String?>,
    private val title: MutableState<String>,
    private val body: MutableState<String>,
    private val category: MutableState<String>,
) : @Composable () -> Unit {

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    override fun invoke() {
        // isDirty is a plain Boolean fixed when this object is built, so the close button uses the
        // dirty state from that composition, while saving is read live on each tap.
        TopAppBar(
            title = { Text(stringResource(if (note == null) R.string.new_note else R.string.edit_note)) },
            navigationIcon = {
                IconButton(onClick = {
                    if (isDirty && !saving.value) showDiscardDialog.value = true else onDismiss()
                }) {
                    Icon(Icons.Default.Close, contentDescription = stringResource(R.string.close))
                }
            },
            actions = {
                if (note != null) {
                    IconButton(onClick = onDelete) {
                        Icon(Icons.Default.Delete, contentDescription = stringResource(R.string.delete))
                    }
                }
                if (saving.value) {
                    // The spinner takes the save button's place, so no second save can start until
                    // the first one returns.
                    CircularProgressIndicator()
                } else {
                    TextButton(onClick = {
                        scope.launch {
                            // Saving is set before the suspend call so the spinner shows at once,
                            // and the old error is cleared so an earlier failure does not stay on
                            // screen during the retry.
                            saving.value = true
                            errorMsg.value = null
                            // The three fields are read when the coroutine runs, not when the bar
                            // was composed, so the latest typed text is sent.
                            val error = onSave(title.value, body.value, category.value)
                            // Saving is reset before the result is handled, so the button comes
                            // back whether the save succeeded or failed.
                            saving.value = false
                            // A null result means success and closes the editor; a returned string
                            // such as "Network error" stays open and is shown through errorMsg.
                            if (error == null) onDismiss() else errorMsg.value = error
                        }
                    }) {
                        Text(stringResource(R.string.save))
                    }
                }
            },
        )
    }
}
// endregion
