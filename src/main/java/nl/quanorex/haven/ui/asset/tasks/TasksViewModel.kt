/*
 * Holds one asset's tasks and members as state flows, loading both from the repository at
 * construction and again after a task is created. load fetches tasks first. On failure it sets
 * either the offline flag or an error message, and it skips the member fetch when offline. Update,
 * toggle and delete patch the cached task list with the repository's result instead of reloading.
 * The nested factory passes the asset id and repository into the constructor.
 */
package nl.quanorex.haven.ui.asset.tasks

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import nl.quanorex.haven.data.HavenRepository
import nl.quanorex.haven.network.MembershipOut
import nl.quanorex.haven.network.NetworkUnavailableException
import nl.quanorex.haven.network.TaskOut

class TasksViewModel(
    private val assetId: Int,
    private val repository: HavenRepository
) : ViewModel() {
    private val _tasks = MutableStateFlow<List<TaskOut>>(emptyList())
    val tasks: StateFlow<List<TaskOut>> = _tasks

    private val _members = MutableStateFlow<List<MembershipOut>>(emptyList())
    val members: StateFlow<List<MembershipOut>> = _members

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading

    private val _isOffline = MutableStateFlow(false)
    val isOffline: StateFlow<Boolean> = _isOffline

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error

    init { load(assetId) }

    /**
     * Each call resets the loading, offline and error flows before fetching. A failed getMembers
     * is ignored and leaves the previous members list in place.
     */
    fun load(assetId: Int) {
        viewModelScope.launch {
            _isLoading.value = true
            _isOffline.value = false
            _error.value = null
            repository.getTasks(assetId)
                .onSuccess { _tasks.value = it }
                .onFailure { e ->
                    if (e is NetworkUnavailableException) _isOffline.value = true
                    else _error.value = e.message
                }
            // Members are not fetched while offline
            if (_isOffline.value) { _isLoading.value = false; return@launch }
            repository.getMembers(assetId).onSuccess { _members.value = it }
            _isLoading.value = false
        }
    }

    suspend fun createTask(assetId: Int, title: String, description: String, assigneeId: Int?, dueDate: String?): Result<TaskOut> {
        val r = repository.createTask(assetId, title, description, assigneeId, dueDate)
        // load launches on viewModelScope and returns at once, so r is returned before the
        // refreshed list arrives.
        r.onSuccess { load(assetId) }
        return r
    }

    suspend fun updateTask(assetId: Int, taskId: Int, title: String, description: String, assigneeId: Int?, dueDate: String?): Result<TaskOut> {
        val r = repository.updateTask(assetId, taskId, title, description, assigneeId, dueDate)
        // Only the task with a matching id is replaced; if that id is not in the cached list, the
        // list stays the same.
        r.onSuccess { updated -> _tasks.value = _tasks.value.map { if (it.id == taskId) updated else it } }
        return r
    }

    fun toggleDone(assetId: Int, taskId: Int) {
        viewModelScope.launch {
            repository.toggleTaskDone(assetId, taskId).onSuccess { updated ->
                _tasks.value = _tasks.value.map { if (it.id == taskId) updated else it }
            }
        }
    }

    suspend fun deleteTask(assetId: Int, taskId: Int): Result<Unit> {
        val r = repository.deleteTask(assetId, taskId)
        r.onSuccess { _tasks.value = _tasks.value.filter { it.id != taskId } }
        // map {} drops the repository's success value and passes any failure through unchanged.
        return r.map { }
    }

    class Factory(
        private val assetId: Int,
        private val repository: HavenRepository,
    ) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // The cast is unchecked because create builds a TasksViewModel whatever modelClass is
            // passed.
            @Suppress("UNCHECKED_CAST")
            return TasksViewModel(assetId, repository) as T
        }
    }
}
