/*
 * Shows the user's asset list and holds the asset type table and label lookup used by the other
 * asset screens. AssetListViewModel supplies the assets and status. The screen refreshes it
 * whenever repository.dataVersion changes, on the refresh button and after each join attempt. The
 * join-with-code dialog hands the trimmed code, the snackbar host and four strings resolved
 * beforehand to a separate runner in a coroutine.
 */
package nl.quanorex.haven.ui.assets

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import kotlinx.coroutines.launch
import nl.quanorex.haven.R
import nl.quanorex.haven.data.HavenRepository
import nl.quanorex.haven.ui.common.StatusLine

/** Asset type keys as the backend stores them, with their labels. */
internal val assetTypes = listOf(
    "boat" to R.string.type_boat, "camper" to R.string.type_camper, "car" to R.string.type_car,
    "caravan" to R.string.type_caravan, "helicopter" to R.string.type_helicopter,
    "holiday_home" to R.string.type_holiday_home, "plane" to R.string.type_plane, "other" to R.string.type_other,
)

/**
 * The lookup is a linear search; unknown keys fall back to the "other" label, so "truck" shows as
 * type_other.
 */
@Composable
internal fun assetTypeLabel(type: String) = stringResource(assetTypes.find { it.first == type }?.second ?: R.string.type_other)

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AssetListScreen(
    repository: HavenRepository,
    onOpen: (Int) -> Unit,
    onCreate: () -> Unit,
    onSearchAssets: () -> Unit,
    onSettings: () -> Unit,
    onLogout: () -> Unit,
) {
    // There is no key, so one instance is shared per ViewModelStoreOwner.
    val vm: AssetListViewModel = viewModel(factory = AssetListViewModel.Factory(repository))
    val assets by vm.assets.collectAsState()
    val isLoading by vm.isLoading.collectAsState()
    val isOffline by vm.isOffline.collectAsState()
    val error by vm.error.collectAsState()
    val dataVersion by repository.dataVersion.collectAsState()
    // The effect also runs on first composition, so the list loads on entry and reloads each time
    // dataVersion changes.
    LaunchedEffect(dataVersion) { vm.refresh() }
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    var joining by remember { mutableStateOf(false) }
    var code by remember { mutableStateOf("") }
    // The join messages are resolved during composition because the coroutine cannot call
    // stringResource. Their order matters, because they are passed on by index 0 to 3.
    val joinTexts = listOf(R.string.join_request_sent, R.string.join_already_member, R.string.join_invalid_code, R.string.join_failed)
        .map { stringResource(it) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.my_assets)) },
                actions = { AssetListScreenAssetListScreenClosure9x1(onSearchAssets, onSettings, vm, onLogout)(this) },
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { padding ->
        Column(Modifier.padding(padding).padding(horizontal = 16.dp)) {
            Row {
                TextButton(onClick = onCreate) { Text(stringResource(R.string.new_asset)) }
                // The code is reset before opening, so the dialog always starts empty.
                TextButton(onClick = { code = ""; joining = true }) { Text(stringResource(R.string.join_with_code)) }
                TextButton(onClick = { vm.refresh() }) { Text(stringResource(R.string.refresh)) }
            }
            StatusLine(isOffline, error)
            if (isLoading) CircularProgressIndicator()
            // The empty state shows only when nothing is loading, the app is online and there is
            // no error, so an empty list caused by a failure is not shown as "no assets".
            if (!isLoading && !isOffline && error == null && assets.isEmpty()) {
                Text(stringResource(R.string.empty_assets_title), style = MaterialTheme.typography.titleMedium)
                Text(stringResource(R.string.empty_assets_subtitle))
            }
            LazyColumn {
                items(assets, key = { it.id }) { asset ->
                    Row(Modifier.fillMaxWidth().clickable { onOpen(asset.id) }.padding(vertical = 8.dp)) {
                        // Rows without an image URL draw no placeholder, so their text starts at
                        // the row's edge.
                        asset.imageUrl?.let { AsyncImage(it, contentDescription = null, modifier = Modifier.size(48.dp)) }
                        Column(Modifier.padding(start = 8.dp)) {
                            Text(asset.name, style = MaterialTheme.typography.titleMedium)
                            Text(assetTypeLabel(asset.type))
                            // "owner" maps to owner, a null role to pending approval, and any
                            // other string to member.
                            Text(stringResource(when (asset.role) {
                                "owner" -> R.string.role_owner
                                null -> R.string.pending_approval
                                else -> R.string.role_member
                            }))
                        }
                    }
                }
            }
        }
    }

    if (joining) {
        AlertDialog(
            onDismissRequest = { joining = false },
            title = { Text(stringResource(R.string.join_with_code)) },
            text = {
                OutlinedTextField(code, { code = it }, label = { Text(stringResource(R.string.invite_code_hint)) }, singleLine = true)
            },
            confirmButton = {
                TextButton(onClick = {
                    joining = false
                    scope.launch {
                        // The closure runs with the coroutine as receiver, and vm.refresh runs
                        // only after that call returns.
                        AssetListScreenAssetListScreenClosure6x1x1x1(
                            repository, code.trim(), snackbarHostState, joinTexts[0], joinTexts[1], joinTexts[2], joinTexts[3],
                        )(this)
                        vm.refresh()
                    }
                }) { Text(stringResource(R.string.join)) }
            },
            dismissButton = { TextButton(onClick = { joining = false }) { Text(stringResource(R.string.cancel)) } },
        )
    }
}
