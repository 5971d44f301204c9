package nl.quanorex.haven.network

/**
 * Server-side error carrying the HTTP status code.
 * The message defaults to the generic "Server unavailable".
 */
class ServerErrorException(val httpCode: Int, message: String = "Server unavailable") : RuntimeException(message)
