/*
 * Wraps one FootBallLiveData.TLiveData with an optional tournament id, an isMatch flag and a type.
 */
package app.event

import com.jalroLia.serveros.entity.FootBallLiveData

class LiveDataEvent(
    val data: FootBallLiveData.TLiveData,
    val tournamentId: String? = null,
    val isMatch: Boolean = false,
    val type: String? = null
)
