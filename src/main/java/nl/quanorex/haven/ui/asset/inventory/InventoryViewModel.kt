/*
 * Holds one asset's inventory list and exposes it, with loading, offline and error flags, as state
 * flows for a UI to collect. Loading starts when the view model is built and runs in
 * viewModelScope. Edits return the repository's Result; a successful create reloads everything,
 * while update and delete patch the list in memory.
 */
package nl.quanorex.haven.ui.asset.inventory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import nl.quanorex.haven.data.HavenRepository
import nl.quanorex.haven.network.InventoryItemOut
import nl.quanorex.haven.network.NetworkUnavailableException

class InventoryViewModel(
    private val assetId: Int,
    private val repository: HavenRepository,
) : ViewModel() {

    private val _items = MutableStateFlow<List<InventoryItemOut>>(emptyList())
    val items: StateFlow<List<InventoryItemOut>> = _items

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading

    private val _isOffline = MutableStateFlow(false)
    val isOffline: StateFlow<Boolean> = _isOffline

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error

    init { load(assetId) }

    fun load(assetId: Int) {
        viewModelScope.launch {
            _isLoading.value = true
            _isOffline.value = false
            _error.value = null
            // A NetworkUnavailableException sets only isOffline, and any other failure shows its
            // message; either way the previous items stay.
            repository.getInventory(assetId).fold(
                onSuccess = { _items.value = it },
                onFailure = { e ->
                    if (e is NetworkUnavailableException) _isOffline.value = true
                    else _error.value = e.message
                },
            )
            // This is cleared after either branch, so the flag never stays set once a request has
            // finished.
            _isLoading.value = false
        }
    }

    suspend fun createItem(
        assetId: Int,
        name: String,
        quantity: Int,
        status: String,
        notes: String,
    ): Result<InventoryItemOut> {
        val result = repository.createInventoryItem(assetId, name, quantity, status, notes)
        // load launches its own coroutine, so this returns before the refreshed list arrives.
        if (result.isSuccess) load(assetId)
        return result
    }

    suspend fun updateItem(
        assetId: Int,
        itemId: Int,
        name: String,
        quantity: Int,
        status: String,
        notes: String,
    ): Result<InventoryItemOut> {
        val result = repository.updateInventoryItem(assetId, itemId, name, quantity, status, notes)
        if (result.isSuccess) {
            val updated = result.getOrThrow()
            // Only the entry with the matching id is replaced; for ids [1,2], updating 3 leaves
            // [1,2].
            _items.value = _items.value.map { if (it.id == itemId) updated else it }
        }
        return result
    }

    suspend fun deleteItem(assetId: Int, itemId: Int): Result<Unit> {
        val result = repository.deleteInventoryItem(assetId, itemId)
        if (result.isSuccess) {
            _items.value = _items.value.filter { it.id != itemId }
        }
        // The result is rewrapped as Result<Unit>, keeping the same exception on failure.
        return if (result.isSuccess) Result.success(Unit)
               else Result.failure(result.exceptionOrNull()!!)
    }

    class Factory(
        private val assetId: Int,
        private val repository: HavenRepository,
    ) : ViewModelProvider.Factory {
        /**
         * The cast is unchecked because an InventoryViewModel is built whatever modelClass asks
         * for.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            InventoryViewModel(assetId, repository) as T
    }
}
