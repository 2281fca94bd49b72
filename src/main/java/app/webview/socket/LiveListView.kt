/*
 * Receives the socket payloads as raw JSON, and the tv channels arrive with a string tag for their
 * feed.
 */
package app.webview.socket

import org.json.JSONArray
import org.json.JSONObject

interface LiveListView {
    fun onFootballLive(result: JSONArray)
    fun onFootballOnTime(result: JSONArray)

    fun onOdds(result: JSONArray)
    fun onBasketballLive(result: JSONArray)

    fun onTvChannels(result: JSONObject, type: String)
}
