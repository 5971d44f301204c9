/*
 * Holds one inventory item from JSON with audit fields: the users who created and last updated it,
 * both nullable, plus both timestamps as strings.
 */
package nl.quanorex.haven.network

import com.google.gson.annotations.SerializedName

data class InventoryItemOut(
    val id: Int,
    val name: String,
    val quantity: Int,
    @SerializedName("created_by") val createdBy: UserOut?,
    @SerializedName("updated_by") val updatedBy: UserOut?,
    val status: String,
    val notes: String,
    @SerializedName("created_at") val createdAt: String,
    @SerializedName("updated_at") val updatedAt: String,
)
