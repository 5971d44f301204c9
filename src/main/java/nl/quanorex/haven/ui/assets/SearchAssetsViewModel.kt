/*
 * Backs an asset search screen with debounced queries, join requests and a one-shot snackbar
 * message. On creation it loads the user's assets once and marks those with a non-null role as
 * joined. search cancels any earlier search job, so only the latest query can write results. A
 * successful join marks the asset as pending. The UI shows the snackbar text and then calls
 * clearSnackbar to reset it.
 */
package nl.quanorex.haven.ui.assets

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import nl.quanorex.haven.data.HavenRepository
import nl.quanorex.haven.network.AssetSearchOut
import nl.quanorex.haven.network.NetworkUnavailableException

class SearchAssetsViewModel(private val repository: HavenRepository) : ViewModel() {

    private val _results = MutableStateFlow<List<AssetSearchOut>>(emptyList())
    val results: StateFlow<List<AssetSearchOut>> = _results

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading

    private val _isOffline = MutableStateFlow(false)
    val isOffline: StateFlow<Boolean> = _isOffline

    private val _joinedAssetIds = MutableStateFlow<Set<Int>>(emptySet())
    val joinedAssetIds: StateFlow<Set<Int>> = _joinedAssetIds

    private val _pendingAssetIds = MutableStateFlow<Set<Int>>(emptySet())
    val pendingAssetIds: StateFlow<Set<Int>> = _pendingAssetIds

    private val _snackbarMessage = MutableStateFlow<String?>(null)
    val snackbarMessage: StateFlow<String?> = _snackbarMessage

    /**
     * Holds the latest search coroutine so the next search call can cancel it; it stays null until
     * the first non-blank query.
     */
    private var searchJob: Job? = null

    init {
        // Mark the assets the user already has a role in as joined.
        viewModelScope.launch {
            repository.getAssets().onSuccess { assets ->
                _joinedAssetIds.value = assets.filter { it.role != null }.map { it.id }.toSet()
            }
        }
    }

    fun search(q: String) {
        searchJob?.cancel()
        // A blank query empties the results at once; because the earlier job was just cancelled,
        // an older query cannot refill them.
        if (q.isBlank()) {
            _results.value = emptyList()
            return
        }
        searchJob = viewModelScope.launch {
            // This is a debounce: if "cat" is typed quickly, the jobs for "c" and "ca" are
            // cancelled during this 300 ms wait, so only "cat" reaches the repository.
            delay(300)
            _isLoading.value = true
            _isOffline.value = false
            repository.searchAssets(q)
                .onSuccess { _results.value = it }
                .onFailure { if (it is NetworkUnavailableException) _isOffline.value = true; _results.value = emptyList() }
            _isLoading.value = false
        }
    }

    fun join(assetId: Int, successMessage: String, failureMessage: String) {
        viewModelScope.launch {
            repository.joinAsset(assetId)
                .onSuccess {
                    // A successful join goes into pending, not joined; joined is filled only by
                    // the load at creation.
                    _pendingAssetIds.value = _pendingAssetIds.value + assetId
                    _snackbarMessage.value = successMessage
                }
                .onFailure { e ->
                    if (e is NetworkUnavailableException) {
                        _isOffline.value = true
                    } else {
                        // The caller's failureMessage is used only when the exception has no
                        // message; offline failures raise no snackbar.
                        _snackbarMessage.value = e.message ?: failureMessage
                    }
                }
        }
    }

    fun clearSnackbar() { _snackbarMessage.value = null }

    class Factory(private val repository: HavenRepository) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            SearchAssetsViewModel(repository) as T
    }
}
