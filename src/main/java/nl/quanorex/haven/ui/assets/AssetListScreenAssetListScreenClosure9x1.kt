/*
 * Draws the asset list's top bar actions as three icon buttons, in the order search, settings,
 * logout. The search and settings buttons pass their clicks straight to the given callbacks. The
 * logout button calls vm.logout() and then onLogout(). Each icon's content description comes from
 * a string resource, so screen readers announce the action.
 */
package nl.quanorex.haven.ui.assets

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Logout
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import nl.quanorex.haven.R

/** Top app bar actions of the asset list: search, settings and logout. */
internal class AssetListScreenAssetListScreenClosure9x1(
    private val onSearchAssets: () -> Unit,
    private val onSettings: () -> Unit,
    private val vm: AssetListViewModel,
    private val onLogout: () -> Unit,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(
        rowScope: RowScope,
    ) {
        // The buttons are laid out in the surrounding row in the order they are called here.
        IconButton(
            onClick = onSearchAssets,
        ) {
            Icon(
                imageVector = Icons.Default.Search,
                contentDescription = stringResource(R.string.search_assets),
            )
        }

        IconButton(
            onClick = onSettings,
        ) {
            Icon(
                imageVector = Icons.Default.Settings,
                contentDescription = stringResource(R.string.settings),
            )
        }

        // The logout lambda is remembered with vm and onLogout as keys, so recompositions reuse
        // the same instance and a new one is built only when either of them changes.
        val onClick =
            remember(vm, onLogout) {
                {
                    // vm.logout() is always called before onLogout(), so the view model sees the
                    // logout before the caller's callback runs.
                    vm.logout()
                    onLogout()
                }
            }
        IconButton(
            onClick = onClick,
        ) {
            Icon(
                imageVector = Icons.Default.Logout,
                contentDescription = stringResource(R.string.logout),
            )
        }
    }
}
