/*
 * Renders a note's category input as an editable text field paired with a dropdown of existing
 * categories, filtered by what has been typed. Both the field and the menu read and write the same
 * two shared states: the category text and whether the menu is open. Typing updates the text and
 * closes the menu, while picking an item copies it into the text and closes the menu.
 */
package nl.quanorex.haven.ui.asset.notes

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.Icon
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import nl.quanorex.haven.R

// region Category dropdown
@OptIn(ExperimentalMaterial3Api::class)
internal class NoteEditScreenNoteEditScreenClosure2x2x2x1x3(
    private val categoryState: MutableState<String>,
    private val categoryExpandedState: MutableState<Boolean>,
    private val existingCategories: List<String>,
) : @Composable (ExposedDropdownMenuBoxScope) -> Unit {
    @Composable
    override fun invoke(box: ExposedDropdownMenuBoxScope) {
        // The menuAnchor modifier and ExposedDropdownMenu are members of the box scope, so they
        // only resolve inside this block.
        with(box) {
            // PrimaryEditable anchors the menu to this field while keeping it open to keyboard
            // input.
            OutlinedTextField(
                value = categoryState.value,
                onValueChange = { newValue ->
                    categoryState.value = newValue
                    categoryExpandedState.value = false
                },
                modifier = Modifier.fillMaxWidth().menuAnchor(MenuAnchorType.PrimaryEditable),
                label = { Text(stringResource(R.string.note_category)) },
                placeholder = { Text(stringResource(R.string.folder_hint)) },
                leadingIcon = { Icon(Icons.AutoMirrored.Filled.List, contentDescription = null) },
                trailingIcon = { NoteEditScreenNoteEditScreenClosure2x2x2x1x3x2(categoryExpandedState)() },
                singleLine = true,
            )
            ExposedDropdownMenu(
                expanded = categoryExpandedState.value,
                onDismissRequest = { categoryExpandedState.value = false },
            ) {
                // The menu reads the category text here, so each edit refilters the list on
                // recomposition.
                val inputText = categoryState.value
                // A blank input shows every existing category.
                val filtered = existingCategories.filter {
                    // Matching is a case-insensitive substring test. For example, typing "wo"
                    // keeps both "Work" and "Homework".
                    it.contains(inputText, ignoreCase = true) || inputText.isBlank()
                }
                // Each match, including any duplicates in the list, becomes one item. When nothing
                // matches, the menu has no items.
                filtered.forEach { category ->
                    DropdownMenuItem(
                        text = { NoteEditScreenNoteEditScreenClosure2x2x2x1x3x4x2x1(category)() },
                        onClick = {
                            categoryState.value = category
                            categoryExpandedState.value = false
                        },
                    )
                }
            }
        }
    }
}
// endregion
