/*
 * Lists an asset's tasks, open ones first and then done ones under a count heading, and adds or
 * edits them in a dialog. Tasks, members, loading and error state come from a TasksViewModel kept
 * per asset. Toggling, deleting, creating and updating all go through that view model. The editing
 * flag and the selected task choose between add and edit mode, and the dialog checks the due date
 * before it hands the save to the view model.
 */
package nl.quanorex.haven.ui.asset.tasks

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import java.time.LocalDate
import kotlinx.coroutines.launch
import nl.quanorex.haven.R
import nl.quanorex.haven.data.HavenRepository
import nl.quanorex.haven.network.TaskOut
import nl.quanorex.haven.network.displayName
import nl.quanorex.haven.ui.common.StatusLine

@Composable
fun TasksTab(assetId: Int, repository: HavenRepository) {
    // The key gives each asset its own view model instance, e.g. asset 7 uses "tasks7", so one
    // asset's list is never reused for another.
    val vm: TasksViewModel = viewModel(key = "tasks$assetId", factory = TasksViewModel.Factory(assetId, repository))
    val tasks by vm.tasks.collectAsState()
    val members by vm.members.collectAsState()
    val isLoading by vm.isLoading.collectAsState()
    val isOffline by vm.isOffline.collectAsState()
    val error by vm.error.collectAsState()
    val scope = rememberCoroutineScope()
    var editing by remember { mutableStateOf(false) }
    var task by remember { mutableStateOf<TaskOut?>(null) } // null while adding
    // actionError holds delete failures and is shown only when the view model reports no error of
    // its own.
    var actionError by remember { mutableStateOf<String?>(null) }
    // partition keeps the original order inside each half.
    val (done, open) = tasks.partition { it.isDone }

    Column(Modifier.padding(horizontal = 16.dp)) {
        TextButton(onClick = { task = null; editing = true }) { Text(stringResource(R.string.add_task)) }
        StatusLine(isOffline, error ?: actionError)
        if (isLoading) CircularProgressIndicator()
        if (!isLoading && tasks.isEmpty()) Text(stringResource(R.string.no_tasks))
        LazyColumn {
            item { Text(stringResource(R.string.open_tasks), style = MaterialTheme.typography.titleSmall) }
            // The done heading is drawn inside the first done row rather than as its own item. For
            // example, tasks [A done, B open, C done] give the order B, A, C, with the heading
            // above A showing 2.
            items(open + done, key = { it.id }) { row ->
                if (row == done.firstOrNull()) {
                    Text(pluralStringResource(R.plurals.done_tasks_count, done.size, done.size), style = MaterialTheme.typography.titleSmall)
                }
                Row(Modifier.fillMaxWidth().clickable { task = row; editing = true }, verticalAlignment = Alignment.CenterVertically) {
                    // The checkbox shows row.isDone from the flow, so it changes only after the
                    // view model emits an updated list.
                    Checkbox(checked = row.isDone, onCheckedChange = { vm.toggleDone(assetId, row.id) })
                    Column(Modifier.weight(1f)) {
                        Text(row.title, style = MaterialTheme.typography.titleMedium)
                        row.assignee?.let { Text(it.displayName) }
                        row.dueDate?.let { due ->
                            val overdue = !row.isDone && runCatching { LocalDate.parse(due).isBefore(LocalDate.now()) }.getOrDefault(false)
                            Text(if (overdue) "$due · ${stringResource(R.string.overdue)}" else due)
                        }
                    }
                    // A delete failure is stored in actionError; the list update on success comes
                    // from the view model.
                    IconButton(onClick = {
                        scope.launch { vm.deleteTask(assetId, row.id).onFailure { actionError = it.message } }
                    }) { Icon(Icons.Default.Delete, contentDescription = stringResource(R.string.delete)) }
                }
            }
        }
    }

    if (editing) {
        // The local copy lets the confirm lambda smart-cast task and use task.id.
        val task = task
        // These fields are remembered inside the if block, so they leave composition when the
        // dialog closes and are seeded again from the chosen task on the next open.
        var title by remember { mutableStateOf(task?.title ?: "") }
        var description by remember { mutableStateOf(task?.description ?: "") }
        var assigneeId by remember { mutableStateOf(task?.assignee?.id) }
        var dueDate by remember { mutableStateOf(task?.dueDate ?: "") }
        var dialogError by remember { mutableStateOf<String?>(null) }
        // The invalid-date message is resolved here because onClick is not composable.
        val invalidDate = stringResource(R.string.invalid_date)
        AlertDialog(
            onDismissRequest = { editing = false },
            title = { Text(stringResource(if (task == null) R.string.add_task else R.string.edit_task)) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(title, { title = it }, label = { Text(stringResource(R.string.task_title)) }, singleLine = true)
                    OutlinedTextField(description, { description = it }, label = { Text(stringResource(R.string.task_description)) })
                    Text(stringResource(R.string.assignee))
                    Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                        // The "no assignee" chip is selected when assigneeId is null; each member
                        // chip stores that member's user id.
                        FilterChip(assigneeId == null, { assigneeId = null }, { Text(stringResource(R.string.no_assignee)) })
                        members.forEach { m ->
                            FilterChip(assigneeId == m.user.id, { assigneeId = m.user.id }, { Text(m.user.displayName) })
                        }
                    }
                    // The due date is free text; it is only checked when Save is tapped.
                    OutlinedTextField(
                        dueDate, { dueDate = it }, label = { Text(stringResource(R.string.due_date)) }, singleLine = true,
                    )
                    dialogError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    val due = dueDate.trim().ifBlank { null }
                    if (due != null && runCatching { LocalDate.parse(due) }.isFailure) {
                        dialogError = invalidDate
                        return@TextButton
                    }
                    scope.launch {
                        // Title and description are trimmed before sending; a null task creates
                        // and otherwise the task is updated by its id.
                        val result = if (task == null) vm.createTask(assetId, title.trim(), description.trim(), assigneeId, due)
                        else vm.updateTask(assetId, task.id, title.trim(), description.trim(), assigneeId, due)
                        // Only success closes the dialog; a failure keeps the typed values and
                        // shows the message.
                        result.onSuccess { editing = false }.onFailure { dialogError = it.message }
                    }
                }) { Text(stringResource(R.string.save)) }
            },
            dismissButton = { TextButton(onClick = { editing = false }) { Text(stringResource(R.string.cancel)) } },
        )
    }
}
