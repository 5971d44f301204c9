/*
 * Maps a note JSON object, including its author and snake_case timestamps, through Gson
 * annotations.
 */
package nl.quanorex.haven.network

import com.google.gson.annotations.SerializedName

/**
 * createdBy is nullable, and both timestamps stay unparsed strings here.
 */
data class NoteOut(
    val id: Int,
    val title: String,
    val body: String,
    val category: String = "",
    @SerializedName("created_by") val createdBy: UserOut?,
    @SerializedName("created_at") val createdAt: String,
    @SerializedName("updated_at") val updatedAt: String,
)
