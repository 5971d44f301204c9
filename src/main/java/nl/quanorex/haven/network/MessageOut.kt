/*
 * One-field data class carrying a message string in the network package.
 */
package nl.quanorex.haven.network

data class MessageOut(val message: String)
