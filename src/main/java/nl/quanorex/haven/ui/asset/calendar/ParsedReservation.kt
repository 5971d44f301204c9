/*
 * Pairs a ReservationOut with its start and end as LocalDateTime values.
 */
package nl.quanorex.haven.ui.asset.calendar

import java.time.LocalDateTime
import nl.quanorex.haven.network.ReservationOut

internal data class ParsedReservation(
    val raw: ReservationOut,
    val start: LocalDateTime,
    val end: LocalDateTime,
)
