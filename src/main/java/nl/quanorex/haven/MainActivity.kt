/*
 * Boots the app and wires every screen into one navigation graph. onCreate builds a single
 * TokenStore and HavenRepository and hands both to HavenNavHost, so all screens share them. The
 * start route is chosen only after ApiClient has been initialised from the store: a stored token
 * opens the asset list, none opens login. For as long as it is composed, HavenNavHost also listens
 * to ApiClient.sessionExpired. On each emission it wipes the token and returns to login with an
 * empty back stack.
 */
package nl.quanorex.haven

import android.content.Context
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import nl.quanorex.haven.data.HavenRepository
import nl.quanorex.haven.data.TokenStore
import nl.quanorex.haven.navigation.Screen
import nl.quanorex.haven.network.ApiClient
import nl.quanorex.haven.ui.asset.AssetScreen
import nl.quanorex.haven.ui.asset.chat.ChatScreen
import nl.quanorex.haven.ui.asset.manage.ManageScreen
import nl.quanorex.haven.ui.assets.AssetListScreen
import nl.quanorex.haven.ui.assets.CreateAssetScreen
import nl.quanorex.haven.ui.assets.SearchAssetsScreen
import nl.quanorex.haven.ui.auth.AuthScreen
import nl.quanorex.haven.ui.common.LocaleManager
import nl.quanorex.haven.ui.settings.SettingsScreen

class MainActivity : ComponentActivity() {
    override fun attachBaseContext(newBase: Context) {
        // The wrapped context is installed before onCreate runs, so this activity's resources are
        // resolved through whatever LocaleManager.wrap returns.
        super.attachBaseContext(LocaleManager.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Built once for each creation of the activity and passed down; the navigation graph and
        // the session-expiry handler use this same instance.
        val tokenStore = TokenStore(applicationContext)
        val repository = HavenRepository(tokenStore)
        setContent {
            MaterialTheme {
                Surface {
                    // Stays null until the startup effect below decides the route, and nothing is
                    // drawn inside the Surface while it is null.
                    var start by remember { mutableStateOf<String?>(null) }
                    LaunchedEffect(Unit) {
                        // Runs before start is set, so no screen is composed until this call has
                        // returned.
                        ApiClient.initFromStore(tokenStore)
                        start = if (tokenStore.getToken() != null) Screen.AssetList.route else Screen.Login.route
                    }
                    // The nav host is composed only once a start route exists, so its
                    // startDestination is fixed from its first composition.
                    start?.let { HavenNavHost(it, repository, tokenStore) }
                }
            }
        }
    }
}

@Composable
private fun HavenNavHost(start: String, repository: HavenRepository, tokenStore: TokenStore) {
    val nav = rememberNavController()
    val context = LocalContext.current
    // popUpTo(0) empties the back stack, so Back from login cannot return to a signed-in screen.
    val toLogin = { nav.navigate(Screen.Login.route) { popUpTo(0) } }
    LaunchedEffect(Unit) {
        // A 401 on a request that carried a token: the session is over.
        ApiClient.sessionExpired.collect {
            // Both the stored token and the one held by ApiClient are cleared before navigating,
            // so the login screen starts signed out.
            tokenStore.clearToken()
            ApiClient.setToken(null)
            Toast.makeText(context, R.string.session_expired, Toast.LENGTH_LONG).show()
            toLogin()
        }
    }
    // Shared by the three asset routes; the argument is declared as an Int, which is what lets
    // getInt below read it.
    val assetId = listOf(navArgument("assetId") { type = NavType.IntType })
    NavHost(nav, startDestination = start) {
        composable(Screen.Login.route) {
            // Login and register share AuthScreen. On success both replace the back stack with the
            // asset list via home(). The second callback either opens register or pops back to
            // login.
            AuthScreen(false, repository, { nav.home() }, { nav.navigate(Screen.Register.route) })
        }
        composable(Screen.Register.route) {
            AuthScreen(true, repository, { nav.home() }, { nav.popBackStack() })
        }
        composable(Screen.AssetList.route) {
            AssetListScreen(
                repository,
                onOpen = { nav.navigate(Screen.AssetHome.route(it)) },
                onCreate = { nav.navigate(Screen.CreateAsset.route) },
                onSearchAssets = { nav.navigate(Screen.SearchAssets.route) },
                onSettings = { nav.navigate(Screen.Settings.route) },
                onLogout = toLogin,
            )
        }
        composable(Screen.SearchAssets.route) { SearchAssetsScreen(repository) { nav.popBackStack() } }
        composable(Screen.CreateAsset.route) {
            CreateAssetScreen(repository, onBack = { nav.popBackStack() }) {
                // popUpTo without inclusive keeps AssetList and drops the create screen, so Back
                // from the new asset returns to the list.
                nav.navigate(Screen.AssetHome.route(it)) { popUpTo(Screen.AssetList.route) }
            }
        }
        composable(Screen.Settings.route) { SettingsScreen(repository, onBack = { nav.popBackStack() }, onSignedOut = toLogin) }
        composable(Screen.AssetHome(0).route, assetId) { entry ->
            val id = entry.arguments!!.getInt("assetId")
            AssetScreen(
                id, repository,
                onBack = { nav.popBackStack() },
                onChat = { nav.navigate(Screen.AssetChat.route(id)) },
                onMembers = { nav.navigate(Screen.AssetMembers.route(id)) },
            )
        }
        composable(Screen.AssetChat(0).route, assetId) { entry ->
            ChatScreen(entry.arguments!!.getInt("assetId"), repository) { nav.popBackStack() }
        }
        composable(Screen.AssetMembers(0).route, assetId) { entry ->
            ManageScreen(entry.arguments!!.getInt("assetId"), repository) { nav.popBackStack() }
        }
    }
}

/**
 * Used after a successful login or registration so that Back cannot return to the auth screens.
 */
private fun NavHostController.home() = navigate(Screen.AssetList.route) { popUpTo(0) }
