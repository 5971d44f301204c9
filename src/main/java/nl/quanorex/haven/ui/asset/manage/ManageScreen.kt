/*
 * Shows an asset's invite code, its members and its pending requests, backed by ManageViewModel.
 * Ownership is worked out locally: the signed-in user's id is fetched once, and the user counts as
 * owner only if a member with that id has the owner role. Owners can regenerate the code. For
 * every other member they can promote or demote and remove, and for pending requests they can
 * approve or remove. Anyone can share the code through the system share sheet, and regenerating
 * goes through a confirmation dialog.
 */
package nl.quanorex.haven.ui.asset.manage

import android.content.Intent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import nl.quanorex.haven.R
import nl.quanorex.haven.data.HavenRepository
import nl.quanorex.haven.network.displayName
import nl.quanorex.haven.ui.common.BackTopBar
import nl.quanorex.haven.ui.common.StatusLine
import nl.quanorex.haven.ui.common.userColor

@Composable
fun ManageScreen(assetId: Int, repository: HavenRepository, onBack: () -> Unit) {
    val vm: ManageViewModel = viewModel(factory = ManageViewModel.Factory(assetId, repository))
    val members by vm.members.collectAsState()
    val pending by vm.pending.collectAsState()
    val isLoading by vm.isLoading.collectAsState()
    val isOffline by vm.isOffline.collectAsState()
    val error by vm.error.collectAsState()
    val inviteCode by vm.inviteCode.collectAsState()
    val context = LocalContext.current
    var myId by remember { mutableStateOf<Int?>(null) }
    var regenerating by remember { mutableStateOf(false) }
    LaunchedEffect(Unit) { myId = repository.me().getOrNull()?.id }
    // False until me() returns and the members list contains this user with role owner; a failed
    // me() keeps it false.
    val isOwner = members.any { it.user.id == myId && it.role == "owner" }

    Scaffold(topBar = { BackTopBar(stringResource(R.string.members), onBack) }) { padding ->
        LazyColumn(Modifier.padding(padding).padding(horizontal = 16.dp)) {
            item {
                StatusLine(isOffline, error)
                if (error != null) TextButton(onClick = { vm.clearError() }) { Text(stringResource(R.string.close)) }
                if (isLoading) CircularProgressIndicator()
                // The whole invite block is skipped while no code is loaded.
                inviteCode?.let { invite ->
                    Text(stringResource(R.string.invite_code), style = MaterialTheme.typography.titleSmall)
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(invite.code, Modifier.weight(1f), style = MaterialTheme.typography.titleLarge)
                        if (isOwner) TextButton(onClick = { regenerating = true }) { Text(stringResource(R.string.invite_regenerate)) }
                        // Both strings are read during composition because stringResource cannot
                        // run inside the click handler.
                        val message = stringResource(R.string.invite_share_message, invite.code)
                        val title = stringResource(R.string.invite_share)
                        // Sends the share message as plain text through the system chooser, titled
                        // with the share label.
                        TextButton(onClick = {
                            val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, message)
                            context.startActivity(Intent.createChooser(send, title))
                        }) { Text(title) }
                    }
                }
                Text(stringResource(R.string.members), style = MaterialTheme.typography.titleSmall)
            }
            // Rows are keyed by the membership's own id, while every action below passes the
            // member's user id.
            items(members, key = { it.id }) { m ->
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text(m.user.displayName, color = userColor(m.user.colorIndex))
                        Text(stringResource(if (m.role == "owner") R.string.role_badge_owner else R.string.role_badge_member))
                    }
                    // Owners get no controls on their own row, so they cannot demote or remove
                    // themselves from here.
                    if (isOwner && m.user.id != myId) {
                        if (m.role == "owner") TextButton(onClick = { vm.demote(m.user.id) }) { Text(stringResource(R.string.demote_to_member)) }
                        else TextButton(onClick = { vm.promote(m.user.id) }) { Text(stringResource(R.string.promote_to_owner)) }
                        // This is the same remove call used below to turn down a pending request.
                        TextButton(onClick = { vm.remove(m.user.id) }) { Text(stringResource(R.string.remove)) }
                    }
                }
            }
            item {
                Text(stringResource(R.string.pending_requests), style = MaterialTheme.typography.titleSmall)
                // The empty-state text shows only when no requests are pending; the header itself
                // always appears.
                if (pending.isEmpty()) Text(stringResource(R.string.no_pending_requests))
            }
            items(pending, key = { it.id }) { m ->
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Text(m.user.displayName, Modifier.weight(1f), color = userColor(m.user.colorIndex))
                    // Non-owners see the pending names without any actions.
                    if (isOwner) {
                        TextButton(onClick = { vm.approve(m.user.id) }) { Text(stringResource(R.string.approve)) }
                        TextButton(onClick = { vm.remove(m.user.id) }) { Text(stringResource(R.string.remove)) }
                    }
                }
            }
        }
    }

    if (regenerating) {
        // Confirming closes the dialog before asking the view model for a new code; dismissing or
        // cancelling leaves the code as it was.
        AlertDialog(
            onDismissRequest = { regenerating = false },
            text = { Text(stringResource(R.string.invite_regenerate_confirm)) },
            confirmButton = {
                TextButton(onClick = { regenerating = false; vm.regenerateInviteCode(assetId) }) { Text(stringResource(R.string.confirm)) }
            },
            dismissButton = { TextButton(onClick = { regenerating = false }) { Text(stringResource(R.string.cancel)) } },
        )
    }
}
