/*
 * Holds UI pieces shared between screens: the fixed palette of eight user colours with a wrapping
 * index lookup, a top bar with a back arrow, and a one-line status message.
 */
package nl.quanorex.haven.ui.common

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import nl.quanorex.haven.R

/** The palette that a user's `color_index` picks from; names are shown in their user's colour. */
val userColors = listOf(
    Color(0xFF1E88E5), Color(0xFFE53935), Color(0xFF43A047), Color(0xFFFB8C00),
    Color(0xFF8E24AA), Color(0xFF00897B), Color(0xFF6D4C41), Color(0xFF3949AB),
)

/**
 * Uses mod, not %, so any Int maps into the eight entries; a negative index also lands on a valid
 * colour. For example, -1 gives 7 (the last colour) and 9 gives 1.
 */
fun userColor(index: Int) = userColors[index.mod(userColors.size)]

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BackTopBar(title: String, onBack: () -> Unit, actions: @Composable RowScope.() -> Unit = {}) {
    TopAppBar(
        title = { Text(title) },
        navigationIcon = {
            IconButton(onClick = onBack) {
                // The description is read by accessibility services, because the arrow icon has no
                // visible text.
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.back))
            }
        },
        actions = actions,
    )
}

/** The offline banner, else the error message, else nothing. */
@Composable
fun StatusLine(isOffline: Boolean, error: String?) {
    // Offline wins over an error. When the app is online and error is null, nothing is composed.
    when {
        isOffline -> Text(stringResource(R.string.offline_banner), color = MaterialTheme.colorScheme.error)
        error != null -> Text(error, color = MaterialTheme.colorScheme.error)
    }
}
