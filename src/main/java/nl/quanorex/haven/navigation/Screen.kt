/*
 * Lists the app's navigation destinations, each with a route string. The three asset screens hold
 * a pattern with an {assetId} placeholder as their route, while their companion route(id) builds
 * the concrete path to navigate to.
 */
package nl.quanorex.haven.navigation

sealed class Screen(val route: String) {
    object Login : Screen("login")
    object Register : Screen("register")
    object SearchAssets : Screen("search_assets")
    object AssetList : Screen("asset_list")
    object CreateAsset : Screen("create_asset")
    object Settings : Screen("settings")
    data class AssetHome(val assetId: Int) : Screen("asset/{assetId}") {
        companion object {
            /**
             * route(7) gives "asset/7", which matches the pattern "asset/{assetId}" held by
             * AssetHome's route.
             */
            fun route(id: Int) = "asset/$id"
        }
    }
    data class AssetChat(val assetId: Int) : Screen("asset/{assetId}/chat") {
        companion object {
            fun route(id: Int) = "asset/$id/chat"
        }
    }
    data class AssetMembers(val assetId: Int) : Screen("asset/{assetId}/members") {
        companion object {
            fun route(id: Int) = "asset/$id/members"
        }
    }
}
