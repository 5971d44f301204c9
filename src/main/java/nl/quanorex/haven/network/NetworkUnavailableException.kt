package nl.quanorex.haven.network

import java.io.IOException

/**
 * Gegooid wanneer er geen netwerkverbinding is.
 */
class NetworkUnavailableException(message: String = "No network connection") : IOException(message)
