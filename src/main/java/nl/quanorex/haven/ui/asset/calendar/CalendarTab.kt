/*
 * Lists an asset's reservations from CalendarViewModel and creates or edits them in one dialog. On
 * every composition the raw rows are parsed into start and end LocalDateTime values and sorted by
 * start. The dialog splits start and end into separate date and time text fields and joins them
 * back into ISO date-time strings before calling the view model. A null reservation puts the
 * dialog in create mode and a tapped row puts it in update mode. The view model answers through a
 * callback whose null argument means success.
 */
package nl.quanorex.haven.ui.asset.calendar

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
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
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import nl.quanorex.haven.R
import nl.quanorex.haven.data.HavenRepository
import nl.quanorex.haven.network.displayName
import nl.quanorex.haven.ui.common.StatusLine

@Composable
fun CalendarTab(assetId: Int, repository: HavenRepository) {
    // Keyed by asset id, so each asset gets its own instance within the current view model store.
    val vm: CalendarViewModel = viewModel(key = "calendar$assetId", factory = CalendarViewModel.Factory(assetId, repository))
    val reservations by vm.reservations.collectAsState()
    val isLoading by vm.isLoading.collectAsState()
    val isOffline by vm.isOffline.collectAsState()
    val error by vm.error.collectAsState()
    var editing by remember { mutableStateOf(false) }
    // Set together with editing by both the new-reservation button and a row tap.
    var reservation by remember { mutableStateOf<ParsedReservation?>(null) } // null while creating
    // Rows whose startAt or endAt fails LocalDateTime.parse are dropped without notice, and the
    // rest are ordered by start.
    val parsed = reservations.mapNotNull { r ->
        runCatching { ParsedReservation(r, LocalDateTime.parse(r.startAt), LocalDateTime.parse(r.endAt)) }.getOrNull()
    }.sortedBy { it.start }

    Column(Modifier.padding(horizontal = 16.dp)) {
        TextButton(onClick = { reservation = null; editing = true }) { Text(stringResource(R.string.new_reservation)) }
        StatusLine(isOffline, error)
        // The close button appears only while an error is shown, and it clears that error through
        // the view model.
        if (error != null) TextButton(onClick = { vm.clearError() }) { Text(stringResource(R.string.close)) }
        if (isLoading) CircularProgressIndicator()
        if (!isLoading && parsed.isEmpty()) Text(stringResource(R.string.no_reservations))
        LazyColumn {
            // Keyed by reservation id, so rows keep their identity when the sorted order changes.
            items(parsed, key = { it.raw.id }) { row ->
                Row(Modifier.fillMaxWidth().clickable { reservation = row; editing = true }.padding(vertical = 4.dp)) {
                    Column(Modifier.weight(1f)) {
                        Text("${row.start.toLocalDate()} ${row.start.toLocalTime()} – ${row.end.toLocalDate()} ${row.end.toLocalTime()}")
                        row.raw.user?.let { Text(stringResource(R.string.booked_by, it.displayName)) }
                        if (row.raw.note.isNotBlank()) Text(row.raw.note)
                    }
                    IconButton(onClick = { vm.deleteReservation(row.raw.id) }) {
                        Icon(Icons.Default.Delete, contentDescription = stringResource(R.string.delete_reservation))
                    }
                }
            }
        }
    }

    if (editing) {
        // A local copy lets the compiler smart-cast it in the lambdas below, which a delegated var
        // would not allow.
        val reservation = reservation
        // Builds four text states in a fixed order: date from, time from, date to, time to. The
        // confirm step relies on this order, reading indexes 0 and 1 for the start and 2 and 3 for
        // the end. Each is seeded from the chosen reservation, or empty when creating, and each
        // resets whenever the dialog opens.
        val fields = listOf(
            R.string.date_from to reservation?.start?.toLocalDate(), R.string.time_from to reservation?.start?.toLocalTime(),
            R.string.date_to to reservation?.end?.toLocalDate(), R.string.time_to to reservation?.end?.toLocalTime(),
        ).map { (label, value) -> label to remember { mutableStateOf(value?.toString() ?: "") } }
        var note by remember { mutableStateOf(reservation?.raw?.note ?: "") }
        var dialogError by remember { mutableStateOf<String?>(null) }
        // Resolved here because stringResource is composable and cannot be called inside onClick.
        val invalidDate = stringResource(R.string.invalid_date)
        AlertDialog(
            onDismissRequest = { editing = false },
            title = { Text(stringResource(if (reservation == null) R.string.new_reservation else R.string.edit_reservation)) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    fields.forEach { (label, state) ->
                        OutlinedTextField(state.value, { state.value = it }, label = { Text(stringResource(label)) }, singleLine = true)
                    }
                    OutlinedTextField(note, { note = it }, label = { Text(stringResource(R.string.optional_note)) })
                    dialogError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    val (startAt, endAt) = listOf(0, 2).map { i ->
                        runCatching {
                            // Date and time are parsed separately and joined. A time of 09:30
                            // yields a string ending in T09:30, since LocalDateTime.toString omits
                            // zero seconds. Any blank or malformed field makes that half null.
                            LocalDateTime.of(LocalDate.parse(fields[i].second.value.trim()), LocalTime.parse(fields[i + 1].second.value.trim())).toString()
                        }.getOrNull()
                    }
                    if (startAt == null || endAt == null) {
                        // If either half fails, the generic invalid-date message shows in the
                        // dialog and nothing is sent.
                        dialogError = invalidDate
                        return@TextButton
                    }
                    val onResult = { e: String? -> if (e == null) editing = false else dialogError = e }
                    if (reservation == null) vm.createReservation(startAt, endAt, note.trim(), onResult)
                    else vm.updateReservation(reservation.raw.id, startAt, endAt, note.trim(), onResult)
                }) { Text(stringResource(R.string.reserve)) }
            },
            dismissButton = { TextButton(onClick = { editing = false }) { Text(stringResource(R.string.cancel)) } },
        )
    }
}
