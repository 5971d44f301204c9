/*
 * A request body for a reservation with start, end and note.
 */
package nl.quanorex.haven.network

import com.google.gson.annotations.SerializedName

/**
 * startAt and endAt are plain strings, and nothing here checks their order.
 */
data class ReservationIn(
    @SerializedName("start_at") val startAt: String,
    @SerializedName("end_at") val endAt: String,
    val note: String,
)
