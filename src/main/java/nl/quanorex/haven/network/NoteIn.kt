/*
 * Carries a note's title, body and category as a request body.
 */
package nl.quanorex.haven.network

/**
 * category defaults to empty when the caller omits it.
 */
data class NoteIn(val title: String, val body: String, val category: String = "")
