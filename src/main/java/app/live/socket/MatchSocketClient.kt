/*
 * Subscribes to one tournament's live feed and turns each incoming JSON message into an EventBus
 * event tagged with tournamentId and isState. Technical and match messages become MatchJsonInfo
 * holding the raw result object. "odds" is parsed into SocketOddsData, and the four esports odds
 * types are posted as OddsEvent with "game" and the result as a JSON string. Live-text messages
 * parse into TLiveData, with the update and delete kinds also passing their type name.
 */
package app.live.socket

import android.content.Context
import app.event.LiveDataEvent
import app.event.MatchJsonInfo
import app.event.OddsEvent
import common.json.util.JsonUtil
import com.jalroLia.serveros.entity.FootBallLiveData
import com.jalroLia.serveros.entity.SocketOddsData
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class MatchSocketClient(
    context_: Context,
    private val gameType: String?,
    private val tournamentId: String?,
    private val isState: Boolean = false
) : BaseWebSocket(context_) {

    override fun createInitMessage(): String {
        // A null or unlisted gameType keeps the default prefix; for example, "5" stays
        // "app_fmatches_".
        var task = "app_fmatches_"
        if (gameType != null) {
            when (gameType) {
                "1" -> task = "app_fmatches_"
                "2" -> task = "app_bmatches_"
                "8" -> task = "esport_lol_matches_"
                "9" -> task = "esport_kog_matches_"
                "10" -> task = "esport_dota2_matches_"
                "11" -> task = "esport_csgo_matches_"
            }
        }
        // For example, gameType "2" with tournamentId "88" sends
        // {"type":"init","task_id":"app_bmatches_88"}. A null tournamentId is appended as the text
        // "null".
        return JSONObject().put("type", "init").put("task_id", task + tournamentId).toString()
    }

    override fun handleMessage(data: String) {
        // Only this exact ping text is skipped before parsing. A ping with other spacing is parsed
        // and then dropped by the else branch.
        if(data=="{\"type\":\"ping\"}")return
        // Text that is not JSON throws JSONException out of handleMessage into onMessage.
        val res = JSONObject(data)
        // A message without "type" throws here before any event is posted.
        when (res.getString("type")) {
            "btechnical" -> {
                // "model" is optional; when it is absent, an empty sport id is passed.
                var sportId = ""
                if (res.has("model")) {
                    sportId = res.optString("model","")
                }
                EventBus.getDefault().post(
                    MatchJsonInfo(
                        res.getJSONObject("result"),
                        tournamentId,
                        isState,
                        sportId
                    )
                )
            }
            "btechnicals" -> {
                // Handled the same way as "btechnical", including the optional model.
                var sportId = ""
                if (res.has("model")) {
                    sportId = res.optString("model","")
                }
                EventBus.getDefault().post(
                    MatchJsonInfo(
                        res.getJSONObject("result"),
                        tournamentId,
                        isState,
                        sportId
                    )
                )
            }
            "ftechnicals" -> EventBus.getDefault().post(
                MatchJsonInfo(
                    res.getJSONObject("result"),
                    tournamentId,
                    isState
                )
            )
            "matches" -> EventBus.getDefault().post(
                MatchJsonInfo(
                    res.getJSONObject("result"),
                    tournamentId,
                    isState
                )
            )
            "odds" -> EventBus.getDefault().post(
                OddsEvent(
                    JsonUtil.fromJson(
                        res.getString("result"),
                        SocketOddsData::class.java
                    ), tournamentId = tournamentId, isMatch = isState
                )
            )
            "btlive" -> EventBus.getDefault().post(
                LiveDataEvent(
                    JsonUtil.fromJson(res.getString("result"), FootBallLiveData.TLiveData::class.java),
                    tournamentId,
                    isState
                )
            )
            "text_live" -> EventBus.getDefault().post(
                LiveDataEvent(
                    JsonUtil.fromJson(res.getString("result"), FootBallLiveData.TLiveData::class.java),
                    tournamentId,
                    isState
                )
            )
            "text_live_update" -> EventBus.getDefault().post(
                LiveDataEvent(
                    JsonUtil.fromJson(res.getString("result"), FootBallLiveData.TLiveData::class.java),
                    tournamentId,
                    isState,
                "text_live_update"
                )
            )
            "text_live_del" -> EventBus.getDefault().post(
                LiveDataEvent(
                    JsonUtil.fromJson(res.getString("result"), FootBallLiveData.TLiveData::class.java),
                    tournamentId,
                    isState,
                    "text_live_del"
                )
            )
            "WsLolOdds" -> EventBus.getDefault().post(
                OddsEvent(
                    null,
                    "game",
                    res.getJSONObject("result").toString(),
                    tournamentId,
                    isState
                )
            )
            "WsCsgoOdds" -> EventBus.getDefault().post(
                OddsEvent(
                    null,
                    "game",
                    res.getJSONObject("result").toString(),
                    tournamentId,
                    isState
                )
            )
            "WsKogOdds" -> EventBus.getDefault().post(
                OddsEvent(
                    null,
                    "game",
                    res.getJSONObject("result").toString(),
                    tournamentId,
                    isState
                )
            )
            "WsDota2Odds" -> EventBus.getDefault().post(
                OddsEvent(
                    null,
                    "game",
                    res.getJSONObject("result").toString(),
                    tournamentId,
                    isState
                )
            )
            else -> {
                // Unlisted types, including a spaced ping, are dropped with no event.
                return
            }
        }
    }
}
