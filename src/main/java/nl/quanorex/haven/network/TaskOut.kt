/*
 * Holds one task, including its assignee, who finished it and when, and who created it.
 */
package nl.quanorex.haven.network

import com.google.gson.annotations.SerializedName

/**
 * The assignee, due date, finisher, finish time and creator are nullable, so a task may lack any
 * of them.
 */
data class TaskOut(
    val id: Int,
    val title: String,
    val description: String,
    val assignee: UserOut?,
    @SerializedName("due_date") val dueDate: String?,
    @SerializedName("is_done") val isDone: Boolean,
    @SerializedName("done_by") val doneBy: UserOut?,
    @SerializedName("done_at") val doneAt: String?,
    @SerializedName("created_by") val createdBy: UserOut?,
    @SerializedName("created_at") val createdAt: String,
)
