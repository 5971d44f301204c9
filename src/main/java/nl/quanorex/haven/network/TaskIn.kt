/*
 * Task fields mapped to JSON keys by Gson; only title must be passed, the others default.
 */
package nl.quanorex.haven.network

import com.google.gson.annotations.SerializedName

data class TaskIn(
    val title: String,
    val description: String = "",
    @SerializedName("assignee_id") val assigneeId: Int? = null,
    @SerializedName("due_date") val dueDate: String? = null,
)
