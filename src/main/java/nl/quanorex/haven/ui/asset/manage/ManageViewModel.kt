/*
 * Holds the member-management state for one asset and exposes it as read-only StateFlows backed by
 * private MutableStateFlows. Construction triggers load(), which fetches members, pending members
 * and the invite code through HavenRepository. Member actions call the repository and then either
 * patch the local lists (approve, remove) or reload everything (promote, demote). Within load,
 * network-unavailable failures set isOffline while other failures put the exception message in
 * error, which clearError resets.
 */
package nl.quanorex.haven.ui.asset.manage

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import nl.quanorex.haven.data.HavenRepository
import nl.quanorex.haven.network.InviteCodeOut
import nl.quanorex.haven.network.MembershipOut
import nl.quanorex.haven.network.NetworkUnavailableException

class ManageViewModel(
    private val assetId: Int,
    private val repository: HavenRepository,
) : ViewModel() {

    private val _members = MutableStateFlow<List<MembershipOut>>(emptyList())
    val members: StateFlow<List<MembershipOut>> = _members

    private val _pending = MutableStateFlow<List<MembershipOut>>(emptyList())
    val pending: StateFlow<List<MembershipOut>> = _pending

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading

    private val _isOffline = MutableStateFlow(false)
    val isOffline: StateFlow<Boolean> = _isOffline

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error

    private val _inviteCode = MutableStateFlow<InviteCodeOut?>(null)
    val inviteCode: StateFlow<InviteCodeOut?> = _inviteCode

    init {
        load()
    }

    fun load() {
        viewModelScope.launch {
            // Flags are reset first so an offline state or error from an earlier run does not
            // outlive a fresh attempt.
            _isLoading.value = true
            _isOffline.value = false
            _error.value = null

            // The two calls run one after the other in this coroutine, and both results are
            // collected before either is applied.
            val membersResult = repository.getMembers(assetId)
            val pendingResult = repository.getPendingMembers(assetId)

            membersResult
                .onSuccess { _members.value = it }
                .onFailure { if (it is NetworkUnavailableException) _isOffline.value = true
                             else _error.value = it.message }

            // Pending members are only applied when the members call did not detect an offline state
            if (!_isOffline.value) {
                pendingResult
                    .onSuccess { _pending.value = it }
                    .onFailure { if (it is NetworkUnavailableException) _isOffline.value = true
                                 else _error.value = it.message }
            }

            // loadInviteCode starts its own coroutine, so isLoading turns false without waiting
            // for the invite code.
            loadInviteCode(assetId)
            _isLoading.value = false
        }
    }

    /**
     * Uses the passed assetId rather than the field; only success updates inviteCode, so a failed
     * fetch keeps the previous value.
     */
    fun loadInviteCode(assetId: Int) {
        viewModelScope.launch {
            repository.getInviteCode(assetId)
                .onSuccess { _inviteCode.value = it }
        }
    }

    fun regenerateInviteCode(assetId: Int) {
        viewModelScope.launch {
            repository.regenerateInviteCode(assetId)
                .onSuccess { _inviteCode.value = it }
        }
    }

    fun approve(userId: Int) {
        viewModelScope.launch {
            repository.approveMember(assetId, userId)
                .onSuccess {
                    // The entry is taken from the local pending list; if the user is not there,
                    // the server call succeeds but neither list changes. Example: pending [user
                    // 5], approve(5) gives pending [] and appends user 5 to members with approved
                    // = true.
                    val approved = _pending.value.find { it.user.id == userId }
                    if (approved != null) {
                        _pending.value = _pending.value.filter { it.user.id != userId }
                        _members.value = _members.value + approved.copy(approved = true)
                    }
                }
        }
    }

    fun remove(userId: Int) {
        viewModelScope.launch {
            repository.removeMember(assetId, userId)
                .onSuccess {
                    // The user is filtered out of both lists because the same removal serves
                    // approved and pending members.
                    _members.value = _members.value.filter { it.user.id != userId }
                    _pending.value = _pending.value.filter { it.user.id != userId }
                }
                .onFailure { _error.value = it.message }
        }
    }

    fun promote(userId: Int) {
        viewModelScope.launch {
            repository.promoteMember(assetId, userId)
                .onSuccess { load() }
                .onFailure { _error.value = it.message }
        }
    }

    fun demote(userId: Int) {
        viewModelScope.launch {
            repository.demoteMember(assetId, userId)
                .onSuccess { load() }
                .onFailure { _error.value = it.message }
        }
    }

    fun clearError() { _error.value = null }

    class Factory(
        private val assetId: Int,
        private val repository: HavenRepository,
    ) : ViewModelProvider.Factory {
        /**
         * Returns a ManageViewModel whatever class is requested, hence the suppressed unchecked
         * cast.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = ManageViewModel(assetId, repository) as T
    }
}
