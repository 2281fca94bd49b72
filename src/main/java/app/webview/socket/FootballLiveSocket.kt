/*
 * Subscribes to the football live feed with an init request and sends live arrays and tv objects
 * to LiveListView.
 */
package app.webview.socket

import android.content.Context
import app.live.socket.BaseWebSocket
import org.json.JSONObject

class FootballLiveSocket(context: Context, private val view: LiveListView) : BaseWebSocket(context) {
    override fun createInitMessage(): String {
        return JSONObject().put("type", "init").put("task_id", "footballlive").toString()
    }

    override fun handleMessage(msg: String) {
        val json = JSONObject(msg)
        when (json.getString("type")) {
            "live" -> {
                val result = json.getJSONArray("result")
                view.onFootballLive(result)
            }
            "tv" -> {
                val result = json.getJSONObject("result")
                // Here the tv channels are tagged "1", while BasketballLiveSocket tags its own
                // "2".
                view.onTvChannels(result, "1")
            }
        }
    }
}
