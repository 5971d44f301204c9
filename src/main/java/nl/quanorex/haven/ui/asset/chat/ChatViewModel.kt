/*
 * Holds one asset's chat as read-only flows: a message list plus loading, offline and error flags.
 * Construction starts a load. Send and delete each run in their own coroutine and patch the
 * in-memory list with the repository's result instead of refetching.
 */
package nl.quanorex.haven.ui.asset.chat

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.ViewModelProvider
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import nl.quanorex.haven.data.HavenRepository
import nl.quanorex.haven.network.ChatMessageOut
import nl.quanorex.haven.network.NetworkUnavailableException

class ChatViewModel(
    private val assetId: Int,
    private val repository: HavenRepository,
) : ViewModel() {

    private val _messages = MutableStateFlow<List<ChatMessageOut>>(emptyList())
    val messages: StateFlow<List<ChatMessageOut>> = _messages
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading
    private val _isOffline = MutableStateFlow(false)
    val isOffline: StateFlow<Boolean> = _isOffline
    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error

    init {
        load(assetId)
    }

    fun load(assetId: Int) {
        viewModelScope.launch {
            _isLoading.value = true
            _isOffline.value = false
            _error.value = null
            // Flags are cleared first so a successful retry leaves no stale offline or error
            // state. On success the fetched list is stored in reversed order. A
            // NetworkUnavailableException only sets offline, and any other failure stores its
            // message, which may be null.
            repository.getChatMessages(assetId).fold(
                onSuccess = { _messages.value = it.reversed() },
                onFailure = {
                    when (it) {
                        is NetworkUnavailableException -> _isOffline.value = true
                        else -> _error.value = it.message
                    }
                },
            )
            // Reached after either outcome, so loading ends once the call returns.
            _isLoading.value = false
        }
    }

    fun sendMessage(assetId: Int, text: String) {
        viewModelScope.launch {
            // Appends the returned message after the last element. Failures other than
            // NetworkUnavailableException are dropped and leave error untouched.
            repository.sendChatMessage(assetId, text).fold(
                onSuccess = { _messages.value = _messages.value + it },
                onFailure = {
                    if (it is NetworkUnavailableException) _isOffline.value = true
                },
            )
        }
    }

    fun deleteMessage(assetId: Int, messageId: Int) {
        viewModelScope.launch {
            // The local list loses every entry with that id only after the repository succeeds.
            // Failures change nothing.
            repository.deleteChatMessage(assetId, messageId).fold(
                onSuccess = { _messages.value = _messages.value.filter { m -> m.id != messageId } },
                onFailure = {},
            )
        }
    }

    class Factory(private val assetId: Int, private val repository: HavenRepository) : ViewModelProvider.Factory {
        /**
         * Returns a ChatViewModel whatever modelClass asks for.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            ChatViewModel(assetId, repository) as T
    }
}
