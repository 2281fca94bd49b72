/*
 * Wraps nullable SocketOddsData; type defaults to "ball", gameWs and tournamentId default to null,
 * and isMatch defaults to false.
 */
package app.event

import com.jalroLia.serveros.entity.SocketOddsData

class OddsEvent(
    val data: SocketOddsData?,
    val type: String = "ball",
    val gameWs: String? = null,
    val tournamentId: String? = null,
    val isMatch: Boolean = false
    )
