/*
 * Shows an asset's chat with a composer at the bottom, backed by ChatViewModel for loading,
 * sending and deleting. Whenever the message list changes, the highest id in it is stored as the
 * asset's last-read id. AssetScreen compares that stored id with the latest id to set its unread
 * badge. The signed-in user's id is fetched once and decides which messages show a delete button.
 */
package nl.quanorex.haven.ui.asset.chat

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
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
import nl.quanorex.haven.data.setChatLastReadId
import nl.quanorex.haven.network.displayName
import nl.quanorex.haven.ui.common.BackTopBar
import nl.quanorex.haven.ui.common.StatusLine
import nl.quanorex.haven.ui.common.userColor

@Composable
fun ChatScreen(assetId: Int, repository: HavenRepository, onBack: () -> Unit) {
    val vm: ChatViewModel = viewModel(factory = ChatViewModel.Factory(assetId, repository))
    val messages by vm.messages.collectAsState()
    val isLoading by vm.isLoading.collectAsState()
    val isOffline by vm.isOffline.collectAsState()
    val error by vm.error.collectAsState()
    val context = LocalContext.current
    var myId by remember { mutableStateOf<Int?>(null) }
    var text by remember { mutableStateOf("") }
    // A failed me() call leaves myId null.
    LaunchedEffect(Unit) { myId = repository.me().getOrNull()?.id }
    // Opening the chat reads every message shown.
    LaunchedEffect(messages) { messages.maxOfOrNull { it.id }?.let { setChatLastReadId(context, assetId, it) } }

    Scaffold(topBar = { BackTopBar(stringResource(R.string.chat), onBack) }) { padding ->
        Column(Modifier.padding(padding).padding(horizontal = 16.dp)) {
            StatusLine(isOffline, error)
            if (isLoading) CircularProgressIndicator()
            if (!isLoading && messages.isEmpty()) Text(stringResource(R.string.no_messages))
            // weight(1f) lets the list take the space left above the composer row.
            LazyColumn(Modifier.weight(1f)) {
                items(messages, key = { it.id }) { m ->
                    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        Column(Modifier.weight(1f).padding(vertical = 4.dp)) {
                            Row {
                                // A message without a user shows an empty name in the colour for
                                // index 0.
                                Text(m.user?.displayName ?: "", color = userColor(m.user?.colorIndex ?: 0), style = MaterialTheme.typography.labelLarge)
                                // The T is replaced by a space and only the first 16 characters
                                // are kept, so a value shaped like date T hh:mm:ss shows as date
                                // then hh:mm.
                                Text(" " + m.createdAt.replace('T', ' ').take(16), style = MaterialTheme.typography.labelSmall)
                            }
                            Text(m.message)
                        }
                        // Delete is offered when the author id equals myId, which stays null until
                        // me() returns.
                        if (m.user?.id == myId) {
                            IconButton(onClick = { vm.deleteMessage(assetId, m.id) }) {
                                Icon(Icons.Default.Delete, contentDescription = stringResource(R.string.delete_message))
                            }
                        }
                    }
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(text, { text = it }, Modifier.weight(1f), placeholder = { Text(stringResource(R.string.message_hint)) })
                // Only non-blank text enables sending. The trimmed text is passed on and the field
                // is cleared at once, without waiting for the result.
                Button(enabled = text.isNotBlank(), onClick = { vm.sendMessage(assetId, text.trim()); text = "" }) {
                    Text(stringResource(R.string.send_message))
                }
            }
        }
    }
}
