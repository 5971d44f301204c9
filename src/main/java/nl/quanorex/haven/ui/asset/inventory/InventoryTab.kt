/*
 * Lists an asset's inventory items from InventoryViewModel and adds or edits them in one dialog.
 * List state comes from the view model's flows. Create, update and delete are called inside
 * coroutines this composable launches, and each returns a Result that is inspected here. The view
 * model's error and failed deletes show in the status line, while failed saves show inside the
 * open dialog. The item state selects the dialog's mode: null adds and a tapped row edits.
 */
package nl.quanorex.haven.ui.asset.inventory

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.launch
import nl.quanorex.haven.R
import nl.quanorex.haven.data.HavenRepository
import nl.quanorex.haven.network.InventoryItemOut
import nl.quanorex.haven.ui.common.StatusLine

/**
 * Server status keys paired with their label resources; both the list and the dialog's chips use
 * this order.
 */
private val statuses = listOf("ok" to R.string.status_ok, "low" to R.string.status_low, "missing" to R.string.status_missing)

@Composable
fun InventoryTab(assetId: Int, repository: HavenRepository) {
    // Keyed with the asset id, so each asset keeps a separate instance in the current store.
    val vm: InventoryViewModel = viewModel(key = "inventory$assetId", factory = InventoryViewModel.Factory(assetId, repository))
    val items by vm.items.collectAsState()
    val isLoading by vm.isLoading.collectAsState()
    val isOffline by vm.isOffline.collectAsState()
    val error by vm.error.collectAsState()
    val scope = rememberCoroutineScope()
    var editing by remember { mutableStateOf(false) }
    var item by remember { mutableStateOf<InventoryItemOut?>(null) } // null while adding
    var actionError by remember { mutableStateOf<String?>(null) }

    Column(Modifier.padding(horizontal = 16.dp)) {
        TextButton(onClick = { item = null; editing = true }) { Text(stringResource(R.string.add_item_inventory)) }
        // The view model's error takes precedence; actionError shows only while that error is
        // null.
        StatusLine(isOffline, error ?: actionError)
        if (isLoading) CircularProgressIndicator()
        if (!isLoading && items.isEmpty()) Text(stringResource(R.string.no_inventory))
        LazyColumn {
            items(items, key = { it.id }) { row ->
                Row(Modifier.fillMaxWidth().clickable { item = row; editing = true }.padding(vertical = 4.dp)) {
                    Column(Modifier.weight(1f)) {
                        Text("${row.quantity} × ${row.name}", style = MaterialTheme.typography.titleMedium)
                        // A status that is not one of the three keys is shown with the ok label.
                        Text(stringResource(statuses.find { it.first == row.status }?.second ?: R.string.status_ok))
                        if (row.notes.isNotBlank()) Text(row.notes)
                    }
                    IconButton(onClick = {
                        scope.launch { vm.deleteItem(assetId, row.id).onFailure { actionError = it.message } }
                    }) { Icon(Icons.Default.Delete, contentDescription = stringResource(R.string.delete)) }
                }
            }
        }
    }

    if (editing) {
        // Captured as a plain val so that item.id can be smart-cast inside the save lambda.
        val item = item
        // Field states are seeded from the tapped item. When adding, name is empty, quantity 1,
        // status ok and notes empty. They are remembered inside this block, so they reset on each
        // opening.
        var name by remember { mutableStateOf(item?.name ?: "") }
        var quantity by remember { mutableStateOf((item?.quantity ?: 1).toString()) }
        var status by remember { mutableStateOf(item?.status ?: "ok") }
        var notes by remember { mutableStateOf(item?.notes ?: "") }
        var dialogError by remember { mutableStateOf<String?>(null) }
        AlertDialog(
            onDismissRequest = { editing = false },
            title = { Text(stringResource(if (item == null) R.string.add_item_inventory else R.string.edit_item)) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(name, { name = it }, label = { Text(stringResource(R.string.item_name)) }, singleLine = true)
                    // The number keyboard is only a hint; any text can still be typed, and the
                    // save step converts it.
                    OutlinedTextField(
                        quantity, { quantity = it }, label = { Text(stringResource(R.string.quantity)) }, singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    )
                    // The single selected chip is the one whose key equals status.
                    Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                        statuses.forEach { (key, label) ->
                            FilterChip(selected = status == key, onClick = { status = key }, label = { Text(stringResource(label)) })
                        }
                    }
                    OutlinedTextField(notes, { notes = it }, label = { Text(stringResource(R.string.item_notes)) })
                    dialogError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    scope.launch {
                        // "12" saves 12, while text that is not an integer, including an empty
                        // field, saves 1.
                        val qty = quantity.toIntOrNull() ?: 1
                        val result = if (item == null) vm.createItem(assetId, name.trim(), qty, status, notes.trim())
                        else vm.updateItem(assetId, item.id, name.trim(), qty, status, notes.trim())
                        // Success closes the dialog; a failure keeps it open with the message
                        // shown below the fields.
                        result.onSuccess { editing = false }.onFailure { dialogError = it.message }
                    }
                }) { Text(stringResource(R.string.save)) }
            },
            dismissButton = { TextButton(onClick = { editing = false }) { Text(stringResource(R.string.cancel)) } },
        )
    }
}
