/*
 * Data class pairing an email and a password for a login exchange.
 */
package nl.quanorex.haven.network

data class LoginIn(
    val email: String,
    val password: String,
)
