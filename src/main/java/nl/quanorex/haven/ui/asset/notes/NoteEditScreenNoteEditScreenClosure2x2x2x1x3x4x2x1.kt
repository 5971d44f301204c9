/*
 * Shows one category name as the text of a dropdown entry; the name is fixed when the object is
 * built.
 */
package nl.quanorex.haven.ui.asset.notes

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// region Category dropdown item text
internal class NoteEditScreenNoteEditScreenClosure2x2x2x1x3x4x2x1(
    private val category: String,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(category)
    }
}
// endregion
