/*
 * Subscribes to the football list feed with an init request and passes each on_time result array
 * to the view.
 */
package app.webview.socket

import android.content.Context
import app.live.socket.BaseWebSocket
import org.json.JSONObject

class FootballListSocket(context: Context, private val view: LiveListView) : BaseWebSocket(context) {
    override fun createInitMessage(): String {
        return JSONObject().put("type", "init").put("task_id", "football_list").toString()
    }

    override fun handleMessage(msg: String) {
        val json = JSONObject(msg)
        // Only "on_time" is handled, and every other type is ignored.
        when (json.getString("type")) {
            "on_time" -> {
                val result = json.getJSONArray("result")
                view.onFootballOnTime(result)
            }
        }
    }
}
