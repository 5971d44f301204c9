/*
 * Sends an invite code to the repository and reports the result in a snackbar, running as a
 * suspending callable that takes a coroutine scope. On success it shows the request-sent text. On
 * failure it picks one of three texts by searching the exception message. Both snackbars use the
 * long duration.
 */
package nl.quanorex.haven.ui.assets

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope
import nl.quanorex.haven.data.HavenRepository

/**
 * Calls [HavenRepository.joinViaInvite] and shows a snackbar with the result.
 */
internal class AssetListScreenAssetListScreenClosure6x1x1x1(
    private val repository: HavenRepository,
    private val code: String,
    private val snackbarHostState: SnackbarHostState,
    private val joinRequestSent: String,
    private val joinAlreadyMember: String,
    private val joinInvalidCode: String,
    private val joinUnknownError: String,
) : suspend (CoroutineScope) -> Unit {
    /**
     * The join call and then one snackbar run in sequence in the calling coroutine, and
     * showSnackbar suspends until that snackbar is dismissed or times out.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // Failure text is chosen in order: a message containing "400" gives joinAlreadyMember, so
        // one with both "400" and "404" also gives it; "HTTP 404" gives joinInvalidCode; a null
        // message becomes empty and gives joinUnknownError.
        repository.joinViaInvite(code)
            .onSuccess {
                snackbarHostState.showSnackbar(
                    message = joinRequestSent,
                    duration = SnackbarDuration.Long
                )
            }
            .onFailure { e ->
                val msg = e.message ?: ""
                // The HTTP status code in the error message selects the text shown.
                snackbarHostState.showSnackbar(
                    message = when {
                        "400" in msg -> joinAlreadyMember
                        "404" in msg -> joinInvalidCode
                        else -> joinUnknownError
                    },
                    duration = SnackbarDuration.Long
                )
            }
    }
}
