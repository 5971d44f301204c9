/*
 * One-field data class wrapping a message string for the network layer.
 */
package nl.quanorex.haven.network

data class ChatMessageIn(val message: String)
