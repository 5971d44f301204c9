/*
 * Supplies the trailing arrow of the category dropdown. It reads the expanded flag from a state
 * the caller owns and toggles, so the arrow redraws whenever that flag changes.
 */
package nl.quanorex.haven.ui.asset.notes

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// region Category dropdown trailing icon
internal class NoteEditScreenNoteEditScreenClosure2x2x2x1x3x2(
    private val categoryExpandedState: MutableState<Boolean>,
) : @Composable () -> Unit {
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    override fun invoke() {
        ExposedDropdownMenuDefaults.TrailingIcon(expanded = categoryExpandedState.value)
    }
}
// endregion
