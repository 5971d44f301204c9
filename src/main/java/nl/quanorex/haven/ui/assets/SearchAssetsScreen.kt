/*
 * Searches for assets the user can join. Each keystroke updates the local query and calls
 * vm.search, and results, loading, offline state and the joined and pending id sets arrive as
 * flows from SearchAssetsViewModel. Each result row shows "already member", "pending approval" or
 * a Join button. The view model's snackbar message is shown and then cleared.
 */
package nl.quanorex.haven.ui.assets

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import nl.quanorex.haven.R
import nl.quanorex.haven.data.HavenRepository
import nl.quanorex.haven.ui.common.BackTopBar
import nl.quanorex.haven.ui.common.StatusLine

@Composable
fun SearchAssetsScreen(repository: HavenRepository, onBack: () -> Unit) {
    val vm: SearchAssetsViewModel = viewModel(factory = SearchAssetsViewModel.Factory(repository))
    val results by vm.results.collectAsState()
    val isLoading by vm.isLoading.collectAsState()
    val isOffline by vm.isOffline.collectAsState()
    val joined by vm.joinedAssetIds.collectAsState()
    val pending by vm.pendingAssetIds.collectAsState()
    val snackbarMessage by vm.snackbarMessage.collectAsState()
    var query by remember { mutableStateOf("") }
    val snackbarHostState = remember { SnackbarHostState() }
    // The effect is keyed on the message. showSnackbar suspends until the snackbar is dismissed,
    // and clearSnackbar then sets it back to null. For example, "Sent" then null then "Sent" runs
    // the effect three times, so the same text can show again.
    LaunchedEffect(snackbarMessage) {
        snackbarMessage?.let { snackbarHostState.showSnackbar(it); vm.clearSnackbar() }
    }
    // The join texts are resolved in composition and passed to vm.join, so the view model does not
    // read resources.
    val sent = stringResource(R.string.join_request_sent)
    val failed = stringResource(R.string.join_failed)

    Scaffold(
        topBar = { BackTopBar(stringResource(R.string.search_assets), onBack) },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { padding ->
        Column(Modifier.padding(padding).padding(horizontal = 16.dp)) {
            OutlinedTextField(
                query, { query = it; vm.search(it) }, Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.search_assets_hint)) }, singleLine = true,
            )
            // No error text is passed, so the status line here only reports offline state.
            StatusLine(isOffline, null)
            if (isLoading) CircularProgressIndicator()
            // "No results" appears only after loading ends and only for a non-blank query, so an
            // empty field shows nothing.
            if (!isLoading && query.isNotBlank() && results.isEmpty()) Text(stringResource(R.string.no_search_results))
            LazyColumn {
                items(results, key = { it.id }) { asset ->
                    Row(Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
                        Column(Modifier.weight(1f)) {
                            Text(asset.name)
                            Text(assetTypeLabel(asset.type))
                        }
                        // Joined is checked before pending, so an id in both sets shows "already
                        // member".
                        when (asset.id) {
                            in joined -> Text(stringResource(R.string.already_member))
                            in pending -> Text(stringResource(R.string.pending_approval))
                            else -> Button(onClick = { vm.join(asset.id, sent, failed) }) { Text(stringResource(R.string.join)) }
                        }
                    }
                }
            }
        }
    }
}
