/*
 * Creates a new asset from a form. CreateAssetScreen owns three MutableStates that AssetFields
 * edits directly, then reads them on save and calls repository.createAsset. On success the new
 * asset's id goes to onCreated; on any failure a fixed message appears above the button.
 */
package nl.quanorex.haven.ui.assets

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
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
import nl.quanorex.haven.ui.common.BackTopBar

@Composable
fun CreateAssetScreen(repository: HavenRepository, onBack: () -> Unit, onCreated: (Int) -> Unit) {
    // These are kept as state holders rather than delegated properties so they can be passed to
    // AssetFields, which writes them.
    val name = remember { mutableStateOf("") }
    // The type defaults to the first key in assetTypes, "boat".
    val type = remember { mutableStateOf(assetTypes.first().first) }
    val description = remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    // Every failure shows this same text; the exception's own message is not used.
    val failed = stringResource(R.string.create_asset_failed)
    Scaffold(topBar = { BackTopBar(stringResource(R.string.add_asset_title), onBack) }) { padding ->
        Column(Modifier.padding(padding).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            AssetFields(name, type, description)
            error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            // Each tap starts a new request. Name and description are trimmed, and the type key is
            // sent as stored.
            Button(onClick = {
                scope.launch {
                    repository.createAsset(name.value.trim(), type.value, description.value.trim())
                        .onSuccess { onCreated(it.id) }
                        .onFailure { error = failed }
                }
            }) { Text(stringResource(R.string.save)) }
        }
    }
}

/** Name, type and description of an asset, for creating and editing it. */
@Composable
internal fun AssetFields(name: MutableState<String>, type: MutableState<String>, description: MutableState<String>) {
    // AssetFields emits its items without a container of its own, so the caller's Column lays them
    // out and spaces them.
    OutlinedTextField(name.value, { name.value = it }, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.asset_name)) }, singleLine = true)
    Text(stringResource(R.string.asset_type))
    Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        // A chip is selected where its key equals type.value, so only one chip is selected unless
        // type holds a key missing from the table.
        assetTypes.forEach { (key, label) ->
            FilterChip(selected = type.value == key, onClick = { type.value = key }, label = { Text(stringResource(label)) })
        }
    }
    OutlinedTextField(
        description.value, { description.value = it }, Modifier.fillMaxWidth(),
        label = { Text(stringResource(R.string.asset_description)) },
    )
}
