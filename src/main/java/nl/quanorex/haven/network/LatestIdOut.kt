/*
 * Wraps one integer id read from a JSON object with an id key.
 */
package nl.quanorex.haven.network

data class LatestIdOut(val id: Int)
