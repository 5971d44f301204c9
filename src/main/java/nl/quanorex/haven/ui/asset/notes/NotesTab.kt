/*
 * Shows an asset's notes grouped by category and opens the note editor to add or change one. Notes
 * are fetched in an effect keyed on the asset id and a reload counter, and save and delete bump
 * that counter to fetch again. The editing flag and the selected note decide whether
 * NoteEditScreen appears and whether it creates or updates.
 */
package nl.quanorex.haven.ui.asset.notes

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import nl.quanorex.haven.R
import nl.quanorex.haven.data.HavenRepository
import nl.quanorex.haven.network.NetworkUnavailableException
import nl.quanorex.haven.network.NoteOut
import nl.quanorex.haven.ui.common.StatusLine

@Composable
fun NotesTab(assetId: Int, repository: HavenRepository) {
    var notes by remember { mutableStateOf<List<NoteOut>>(emptyList()) }
    var isOffline by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    var reloads by remember { mutableIntStateOf(0) }
    var editing by remember { mutableStateOf(false) }
    var note by remember { mutableStateOf<NoteOut?>(null) } // null while adding
    val scope = rememberCoroutineScope()
    // The fetch runs on first composition and whenever assetId or reloads changes. An offline
    // failure keeps the old list and sets isOffline; any other failure stores the message; success
    // clears both.
    LaunchedEffect(assetId, reloads) {
        repository.getNotes(assetId)
            .onSuccess { notes = it; isOffline = false; error = null }
            .onFailure { if (it is NetworkUnavailableException) isOffline = true else error = it.message }
    }
    // These strings are resolved here because stringResource only works in composition, and both
    // the LazyColumn builder and the onSave suspend lambda run outside it.
    val general = stringResource(R.string.general)
    val unknown = stringResource(R.string.error_unknown)

    Column(Modifier.padding(horizontal = 16.dp)) {
        // Clearing note before opening puts the editor in add mode.
        TextButton(onClick = { note = null; editing = true }) { Text(stringResource(R.string.add_note)) }
        StatusLine(isOffline, error)
        if (notes.isEmpty()) Text(stringResource(R.string.no_notes))
        LazyColumn {
            // Blank categories go under the general label, and toSortedMap orders keys by
            // case-sensitive String order. For example, with "engine" and a blank category shown
            // as "General", "General" comes first because 'G' sorts before 'e'.
            notes.groupBy { it.category.ifBlank { general } }.toSortedMap().forEach { (category, inCategory) ->
                item { Text(category, style = MaterialTheme.typography.titleSmall) }
                // Rows are keyed by note id so they keep their identity across reloads; the
                // category headers have no key.
                items(inCategory, key = { it.id }) { row ->
                    Column(Modifier.fillMaxWidth().clickable { note = row; editing = true }.padding(vertical = 4.dp)) {
                        Text(row.title, style = MaterialTheme.typography.titleMedium)
                        Text(row.body, maxLines = 2)
                    }
                }
            }
        }
    }

    if (editing) {
        // The delegated state is copied into a local so the null check smart-casts inside onSave
        // and every lambda here sees the same note.
        val note = note
        NoteEditScreen(
            note = note,
            existingCategories = notes.map { it.category }.filter { it.isNotBlank() }.distinct(),
            onSave = { title, body, category ->
                val result = if (note == null) repository.createNote(assetId, title, body, category.orEmpty())
                else repository.updateNote(assetId, note.id, title, body, category.orEmpty())
                reloads++
                result.exceptionOrNull()?.let { it.message ?: unknown }
            },
            onDelete = {
                scope.launch {
                    // The editor closes and the list reloads only when the delete succeeds; on
                    // failure the editor stays open.
                    repository.deleteNote(assetId, note!!.id).onSuccess { editing = false; reloads++ }
                }
            },
            onDismiss = { editing = false },
        )
    }
}
