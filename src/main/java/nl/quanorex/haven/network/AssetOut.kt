/*
 * Holds one asset parsed from JSON, where SerializedName maps the keys created_by, created_at and
 * image_url onto camelCase properties.
 */
package nl.quanorex.haven.network

import com.google.gson.annotations.SerializedName

data class AssetOut(
    val id: Int,
    val name: String,
    val type: String,
    val description: String,
    @SerializedName("created_by") val createdBy: UserOut,
    @SerializedName("created_at") val createdAt: String,
    val role: String?,
    @SerializedName("image_url") val imageUrl: String? = null,
)
