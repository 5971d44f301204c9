/*
 * Adds a readable name helper to UserOut.
 */
package nl.quanorex.haven.network

/**
 * A blank or whitespace-only fullName falls back to email.
 */
val UserOut.displayName: String
    get() = fullName.ifBlank { email }
