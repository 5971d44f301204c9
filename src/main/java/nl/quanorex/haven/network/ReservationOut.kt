/*
 * Holds one reservation, with Gson mapping the snake_case JSON keys onto the camelCase fields.
 */
package nl.quanorex.haven.network

import com.google.gson.annotations.SerializedName

/**
 * The user field is nullable.
 */
data class ReservationOut(
    val id: Int,
    val user: UserOut?,
    @SerializedName("start_at") val startAt: String,
    @SerializedName("end_at") val endAt: String,
    val note: String,
    @SerializedName("created_at") val createdAt: String,
)
