/*
 * A shorter asset record with id, name, type and an optional image URL.
 */
package nl.quanorex.haven.network

import com.google.gson.annotations.SerializedName

data class AssetSearchOut(
    val id: Int,
    val name: String,
    val type: String,
    @SerializedName("image_url") val imageUrl: String? = null,
)
