/*
 * Keeps the reservation list of one asset and the load, offline and error state as flows the UI
 * collects. Loading starts in init and can be repeated through loadReservations. Create and update
 * reload the whole list on success and report through a callback. Delete removes the entry from
 * the list in memory instead. Every failure of type NetworkUnavailableException sets the offline
 * flag rather than the error text.
 */
package nl.quanorex.haven.ui.asset.calendar

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import nl.quanorex.haven.data.HavenRepository
import nl.quanorex.haven.network.NetworkUnavailableException
import nl.quanorex.haven.network.ReservationOut

class CalendarViewModel(
    private val assetId: Int,
    private val repository: HavenRepository,
) : ViewModel() {

    /**
     * Lets a ViewModelProvider build the view model with its asset id and repository, which have
     * no default values.
     */
    class Factory(private val assetId: Int, private val repository: HavenRepository) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            CalendarViewModel(assetId, repository) as T
    }

    private val _reservations = MutableStateFlow<List<ReservationOut>>(emptyList())
    val reservations: StateFlow<List<ReservationOut>> = _reservations

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading

    private val _isOffline = MutableStateFlow(false)
    val isOffline: StateFlow<Boolean> = _isOffline

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error

    /**
     * Lets the UI dismiss a shown error so that it is not shown again.
     */
    fun clearError() { _error.value = null }

    /**
     * Loading starts as soon as the view model exists, so the UI does not need to request the
     * first fetch.
     */
    init { loadReservations() }

    fun loadReservations() {
        viewModelScope.launch {
            _isLoading.value = true
            // Clears flags left by an earlier failure, so a retry that succeeds does not still
            // show the old state.
            _isOffline.value = false
            _error.value = null
            repository.getReservations(assetId)
                .onSuccess { _reservations.value = it }
                .onFailure { e ->
                    if (e is NetworkUnavailableException) _isOffline.value = true
                    else _error.value = e.message
                }
            // Runs after either branch, because the repository call suspends and its result is
            // handled inline.
            _isLoading.value = false
        }
    }

    fun createReservation(
        startAt: String,
        endAt: String,
        note: String,
        onResult: (error: String?) -> Unit,
    ) {
        viewModelScope.launch {
            repository.createReservation(assetId, startAt, endAt, note)
                .onSuccess { loadReservations(); onResult(null) }
                .onFailure { e ->
                    if (e is NetworkUnavailableException) _isOffline.value = true
                    // The callback always gets a message, "Error" when the exception has none,
                    // even when going offline.
                    onResult(e.message ?: "Error")
                }
        }
    }

    fun updateReservation(
        reservationId: Int,
        startAt: String,
        endAt: String,
        note: String,
        onResult: (error: String?) -> Unit,
    ) {
        viewModelScope.launch {
            repository.updateReservation(assetId, reservationId, startAt, endAt, note)
                .onSuccess { loadReservations(); onResult(null) }
                .onFailure { e ->
                    if (e is NetworkUnavailableException) _isOffline.value = true
                    onResult(e.message ?: "Error")
                }
        }
    }

    fun deleteReservation(reservationId: Int) {
        viewModelScope.launch {
            repository.deleteReservation(assetId, reservationId)
                .onSuccess { _reservations.value = _reservations.value.filter { it.id != reservationId } }
                .onFailure { e ->
                    if (e is NetworkUnavailableException) _isOffline.value = true
                    else _error.value = e.message
                }
        }
    }
}
