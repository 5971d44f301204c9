/*
 * Shows one asset. The top bar holds chat and members actions plus owner-only photo, edit and
 * delete actions. Below it come the asset's image, type and description, then a tab row that
 * switches between inventory, tasks, notes and calendar content. On entry it loads the asset, then
 * the chat's latest message id, and compares that id with the locally stored last-read id to set
 * the unread badge. Upload and edit both replace the asset state with the asset the server
 * returns, and their failures, like those of load and delete, land in the single error line under
 * the top bar.
 */
package nl.quanorex.haven.ui.asset

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddAPhoto
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import kotlinx.coroutines.launch
import nl.quanorex.haven.R
import nl.quanorex.haven.data.HavenRepository
import nl.quanorex.haven.data.getChatLastReadId
import nl.quanorex.haven.network.AssetOut
import nl.quanorex.haven.ui.asset.calendar.CalendarTab
import nl.quanorex.haven.ui.asset.inventory.InventoryTab
import nl.quanorex.haven.ui.asset.notes.NotesTab
import nl.quanorex.haven.ui.asset.tasks.TasksTab
import nl.quanorex.haven.ui.assets.AssetFields
import nl.quanorex.haven.ui.assets.assetTypeLabel
import nl.quanorex.haven.ui.common.BackTopBar
import nl.quanorex.haven.ui.common.StatusLine
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * The order here sets the order of tabs in the row, and each pair links a tab to its label
 * resource.
 */
private val tabs = listOf(
    AssetTab.Inventory to R.string.tab_inventory, AssetTab.Tasks to R.string.tab_tasks,
    AssetTab.Notes to R.string.tab_notes, AssetTab.Calendar to R.string.tab_calendar,
)

@Composable
fun AssetScreen(assetId: Int, repository: HavenRepository, onBack: () -> Unit, onChat: () -> Unit, onMembers: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var asset by remember { mutableStateOf<AssetOut?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    var unread by remember { mutableStateOf(false) }
    // Held in plain remember, so it starts at Inventory again whenever this composable enters
    // composition anew.
    var tab by remember { mutableStateOf<AssetTab>(AssetTab.Inventory) }
    var editing by remember { mutableStateOf(false) }
    var deleting by remember { mutableStateOf(false) }
    // Keyed on assetId, so both loads run again if the id changes; the two calls run one after the
    // other in the same coroutine.
    LaunchedEffect(assetId) {
        repository.getAsset(assetId).onSuccess { asset = it }.onFailure { error = it.message }
        // Messages above the last one read in the chat are unread.
        repository.getChatLatestId(assetId).onSuccess { unread = it > getChatLastReadId(context, assetId) }
    }
    val pickImage = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        val bytes = uri?.let { context.contentResolver.openInputStream(it)?.use { s -> s.readBytes() } } ?: return@rememberLauncherForActivityResult
        // When the resolver reports no MIME type, the upload is labelled image/jpeg.
        val type = context.contentResolver.getType(uri) ?: "image/jpeg"
        val part = MultipartBody.Part.createFormData("image", "image", bytes.toRequestBody(type.toMediaTypeOrNull()))
        // A successful upload returns the updated asset, which replaces the state so the new image
        // shows at once.
        scope.launch { repository.uploadAssetImage(assetId, part).onSuccess { asset = it }.onFailure { error = it.message } }
    }
    // False until the asset has loaded, so the photo, edit and delete buttons stay hidden until
    // the role is known.
    val isOwner = asset?.role == "owner"

    Scaffold(topBar = {
        BackTopBar(asset?.name ?: "", onBack) {
            IconButton(onClick = onChat) {
                BadgedBox(badge = { if (unread) Badge(Modifier.testTag("unread")) }) {
                    Icon(Icons.AutoMirrored.Filled.Chat, contentDescription = stringResource(R.string.chat))
                }
            }
            IconButton(onClick = onMembers) { Icon(Icons.Default.Group, contentDescription = stringResource(R.string.members)) }
            if (isOwner) {
                IconButton(onClick = { pickImage.launch("image/*") }) {
                    // The description switches between add and change depending on whether the
                    // asset already has an image.
                    Icon(Icons.Default.AddAPhoto, contentDescription = stringResource(if (asset?.imageUrl == null) R.string.photo_add else R.string.photo_change))
                }
                IconButton(onClick = { editing = true }) { Icon(Icons.Default.Edit, contentDescription = stringResource(R.string.edit_asset)) }
                IconButton(onClick = { deleting = true }) { Icon(Icons.Default.Delete, contentDescription = stringResource(R.string.delete_asset)) }
            }
        }
    }) { padding ->
        Column(Modifier.padding(padding)) {
            StatusLine(false, error)
            asset?.let { a ->
                a.imageUrl?.let { AsyncImage(it, contentDescription = a.name, modifier = Modifier.fillMaxWidth().height(120.dp)) }
                Text(assetTypeLabel(a.type), Modifier.padding(horizontal = 16.dp), style = MaterialTheme.typography.labelLarge)
                if (a.description.isNotBlank()) Text(a.description, Modifier.padding(horizontal = 16.dp))
            }
            // Finds the selected tab's position in tabs to tell the row which tab to highlight.
            TabRow(selectedTabIndex = tabs.indexOfFirst { it.first == tab }) {
                tabs.forEach { (t, label) -> Tab(selected = t == tab, onClick = { tab = t }, text = { Text(stringResource(label)) }) }
            }
            // Only the selected tab is composed. InventoryTab and CalendarTab obtain their view
            // models through viewModel(), which scopes them to the enclosing navigation entry, so
            // their loaded data survives switching tabs.
            when (tab) {
                AssetTab.Inventory -> InventoryTab(assetId, repository)
                AssetTab.Tasks -> TasksTab(assetId, repository)
                AssetTab.Notes -> NotesTab(assetId, repository)
                AssetTab.Calendar -> CalendarTab(assetId, repository)
            }
        }
    }

    // Appears only while editing and once the asset is loaded. Its field states are seeded from
    // the asset when it opens and discarded when it closes, because they are remembered inside
    // this block.
    asset?.takeIf { editing }?.let { a ->
        val name = remember { mutableStateOf(a.name) }
        val type = remember { mutableStateOf(a.type) }
        val description = remember { mutableStateOf(a.description) }
        AlertDialog(
            onDismissRequest = { editing = false },
            title = { Text(stringResource(R.string.edit_asset)) },
            text = { Column(verticalArrangement = Arrangement.spacedBy(8.dp)) { AssetFields(name, type, description) } },
            confirmButton = {
                TextButton(onClick = {
                    scope.launch {
                        // Name and description are trimmed before saving. On success the returned
                        // asset replaces the state and the dialog closes; a failure keeps the
                        // dialog open and sets the screen's error.
                        repository.updateAsset(assetId, name.value.trim(), type.value, description.value.trim())
                            .onSuccess { asset = it; editing = false }.onFailure { error = it.message }
                    }
                }) { Text(stringResource(R.string.save)) }
            },
            dismissButton = { TextButton(onClick = { editing = false }) { Text(stringResource(R.string.cancel)) } },
        )
    }
    if (deleting) {
        // Confirming closes the dialog first and then deletes. onBack runs only on success; a
        // failure stays on this screen with the error shown.
        AlertDialog(
            onDismissRequest = { deleting = false },
            title = { Text(stringResource(R.string.delete_asset)) },
            text = { Text(stringResource(R.string.delete_asset_confirm, asset?.name ?: "")) },
            confirmButton = {
                TextButton(onClick = {
                    deleting = false
                    scope.launch { repository.deleteAsset(assetId).onSuccess { onBack() }.onFailure { error = it.message } }
                }) { Text(stringResource(R.string.delete)) }
            },
            dismissButton = { TextButton(onClick = { deleting = false }) { Text(stringResource(R.string.cancel)) } },
        )
    }
}
