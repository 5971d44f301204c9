/*
 * Body for createAsset and updateAsset; Gson sends all three fields as JSON.
 */
package nl.quanorex.haven.network

data class AssetIn(
    val name: String,
    val type: String,
    val description: String,
)
