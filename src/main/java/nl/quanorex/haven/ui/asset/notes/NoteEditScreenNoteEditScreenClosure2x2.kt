/*
 * Builds the note editor screen from state holders that its caller owns. Each text field writes
 * straight into its own MutableState. The top bar gets those same title, body, category, saving
 * and error states along with the callbacks, so a save started there works from the current input.
 * Category input is a dropdown or a free-text field, depending on whether existingCategories is
 * empty. The dropdown's open flag lives in categoryExpanded, which is shared with the menu content
 * class. errorMsg is only read here, to show a message under the body.
 */
package nl.quanorex.haven.ui.asset.notes

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import nl.quanorex.haven.network.NoteOut

/**
 * Scaffold of the note editor: a top bar plus the form body with title,
 * category dropdown (or free-text field when there are no categories yet),
 * the markdown body and an inline error line when a save fails.
 */
internal class NoteEditScreenNoteEditScreenClosure2x2(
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
    private val existingCategories: List<String>,
    private val categoryExpanded: MutableState<Boolean>,
) : @Composable () -> Unit {

    /**
     * The class implements the composable function type, so an instance can be passed anywhere a
     * composable lambda is expected. Calling it emits the screen, and the screen recomposes when
     * any of the state values it reads change.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    override fun invoke() {
        // imePadding() lets the body resize around the on-screen keyboard.
        Scaffold(
            modifier = Modifier.imePadding(),
            topBar = { NoteEditScreenNoteEditScreenClosure2x2x1(
                note,
                isDirty,
                onDismiss,
                saving,
                showDiscardDialog,
                onDelete,
                scope,
                onSave,
                errorMsg,
                title,
                body,
                category,
            )() },
        ) { innerPadding ->
            Column(
                Modifier
                    .padding(innerPadding)
                    .padding(horizontal = 16.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Spacer(Modifier.height(8.dp))

                // singleLine keeps the title on one line.
                OutlinedTextField(
                    value = title.value,
                    onValueChange = { title.value = it },
                    label = { Text("Title") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                Spacer(Modifier.height(12.dp))

                // This branch is chosen again on every recomposition. existingCategories is a
                // plain List, so the switch only happens when the caller passes a different list.
                // For example, an empty list shows the free-text field, and a list such as
                // ["Warning"] shows the dropdown.
                if (existingCategories.isNotEmpty()) {
                    // onExpandedChange is the only place the box itself opens or closes the menu.
                    // The content class receives the same category and categoryExpanded holders,
                    // so anything it writes is what this screen and the top bar read. The box
                    // scope is handed to it as the receiver through (this).
                    ExposedDropdownMenuBox(
                        expanded = categoryExpanded.value,
                        onExpandedChange = { categoryExpanded.value = it },
                        content = { NoteEditScreenNoteEditScreenClosure2x2x2x1x3(
                            category,
                            categoryExpanded,
                            existingCategories,
                        )(this) },
                    )
                } else {
                    // This is the fallback when there are no categories. Whatever is typed becomes
                    // the category, and an empty value is allowed because the label marks the
                    // field as optional.
                    OutlinedTextField(
                        value = category.value,
                        onValueChange = { category.value = it },
                        label = { Text("Category (optional, groups notes by type)") },
                        placeholder = { Text("e.g. Information, Procedure, Warning") },
                        leadingIcon = { Icon(Icons.Filled.Folder, contentDescription = null) },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
                Spacer(Modifier.height(12.dp))

                // The column scrolls vertically, so its children get no height limit. The fixed
                // 360dp height keeps the body field at a set size instead of growing with its
                // content.
                OutlinedTextField(
                    value = body.value,
                    onValueChange = { body.value = it },
                    label = { Text("Markdown") },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(360.dp),
                )
                // The spacer sits inside let, so no extra gap appears while errorMsg is null.
                errorMsg.value?.let {
                    Spacer(Modifier.height(12.dp))
                    Text(
                        it,
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // This bottom gap leaves space below the last item, whether that is the body field
                // or the error line.
                Spacer(Modifier.height(24.dp))
            }
        }
    }
}
