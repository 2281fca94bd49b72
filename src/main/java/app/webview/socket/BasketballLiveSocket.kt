/*
 * Subscribes to the basketball live feed. createInitMessage sends an init request with this
 * task_id, and each incoming message is parsed and passed by its type to the matching LiveListView
 * method.
 */
package app.webview.socket

import android.content.Context
import app.live.socket.BaseWebSocket
import org.json.JSONObject

class BasketballLiveSocket(context: Context, private val view: LiveListView) : BaseWebSocket(context) {
    override fun createInitMessage(): String {
        return JSONObject().put("type", "init").put("task_id", "basketballlive").toString()
    }

    override fun handleMessage(msg: String) {
        val json = JSONObject(msg)
        // Other type values fall through and are dropped, while a message with no "type" makes
        // getString throw JSONException.
        when (json.getString("type")) {
            "live" -> {
                val array = json.getJSONArray("result")
                view.onBasketballLive(array)
            }
            "tv" -> {
                val result = json.getJSONObject("result")
                // This is the same call as FootballLiveSocket's tv branch, except for the "2" tag.
                view.onTvChannels(result, "2")
            }
            "odds" -> {
                val array = json.getJSONArray("result")
                view.onOdds(array)
            }
        }
    }
}
