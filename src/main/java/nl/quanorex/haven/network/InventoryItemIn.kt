/*
 * Item fields to send; quantity defaults to 1, status to "ok", and notes to empty.
 */
package nl.quanorex.haven.network

data class InventoryItemIn(
    val name: String,
    val quantity: Int = 1,
    val status: String = "ok",
    val notes: String = "",
)
