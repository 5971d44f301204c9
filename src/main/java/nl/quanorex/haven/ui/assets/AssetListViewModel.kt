/*
 * Holds the asset list screen's state in four read-only flows, each backed by a private mutable
 * flow. The list loads once when the view model is created and again on each refresh call. refresh
 * clears the error and offline flags, then fetches the assets from the repository. On success the
 * list is replaced. On failure a NetworkUnavailableException sets the offline flag, and any other
 * exception sets the error message.
 */
package nl.quanorex.haven.ui.assets

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import nl.quanorex.haven.data.HavenRepository
import nl.quanorex.haven.network.AssetOut
import nl.quanorex.haven.network.NetworkUnavailableException

class AssetListViewModel(private val repository: HavenRepository) : ViewModel() {

    private val _assets = MutableStateFlow<List<AssetOut>>(emptyList())
    val assets: StateFlow<List<AssetOut>> = _assets

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error

    private val _isOffline = MutableStateFlow(false)
    val isOffline: StateFlow<Boolean> = _isOffline

    init { refresh() }

    fun refresh() {
        viewModelScope.launch {
            _isLoading.value = true
            _error.value = null
            _isOffline.value = false
            val result = repository.getAssets()
            // Loading is cleared before the result is checked, so it drops on both success and
            // failure; a failure leaves the previous asset list in place, because only onSuccess
            // replaces it.
            _isLoading.value = false
            result
                .onSuccess { _assets.value = it }
                .onFailure {
                    if (it is NetworkUnavailableException) {
                        _isOffline.value = true
                    } else {
                        _error.value = it.message
                    }
                }
        }
    }

    fun logout() {
        viewModelScope.launch { repository.logout() }
    }

    /**
     * Builds a new view model for whatever class is asked for without checking modelClass, which
     * is why the unchecked cast is suppressed.
     */
    class Factory(private val repository: HavenRepository) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            AssetListViewModel(repository) as T
    }
}
