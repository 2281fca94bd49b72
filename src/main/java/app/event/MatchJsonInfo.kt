/*
 * Wraps a JSONObject with an optional tournament id, an isMatch flag and a model.
 */
package app.event

import org.json.JSONObject

class MatchJsonInfo(val json: JSONObject, val tournamentId: String? = null, val isMatch: Boolean = false, val model: String? = null)
