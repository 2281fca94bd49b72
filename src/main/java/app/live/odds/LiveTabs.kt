/*
 * Builds the tab title lists for the live screens from AppConfig flags and a sport code, and posts
 * chat-room messages. Titles are read through Context.getString, and the order of each array is
 * the order the caller receives. The VIP flag takes precedence over isAgreed in both title
 * functions. For non-VIP users, isAgreed removes the odds and analyst tabs.
 */
package app.live.odds

import android.app.Activity
import android.content.Context
import app.base.StringIds
import app.base.callback.ObjectCallback
import com.jalroLia.serveros.entity.live.SendMsgData
import com.jalroLia.serveros.net.OkClientHelper
import okhttp3.FormBody

/**
 * 直播间tab标题
 */
fun Context.getLiveTabTitles(): Array<String?> {
    // VIP users get three titles: line-up, live date and anchor, with no private chat tab.
    return if (app.base.frag.AppConfig.isVip) {  //vip
        arrayOf(
            getString(StringIds.string_line_up),
            getString(StringIds.string_live_date),
            getString(StringIds.string_anchor)
        )
    } else {
        // Non-VIP users who have agreed get four titles, with the private chat tab added. All
        // other users get six, with odds and analyst placed before private chat.
        if (app.base.frag.AppConfig.isAgreed) {
            arrayOf(
                getString(StringIds.string_line_up),
                getString(StringIds.string_live_date),
                getString(StringIds.string_anchor),
                getString(StringIds.string_privacy_chat)
            )
        } else {
            arrayOf(
                getString(StringIds.string_line_up),
                getString(StringIds.string_live_date),
                getString(StringIds.string_anchor),
                getString(StringIds.string_odd),
                getString(StringIds.string_analyst),
                getString(StringIds.string_privacy_chat)
            )
        }
    }
}

/**
 * 根据赛事类型获取直播页tab标题
 */
fun Context.getTabTitles(
    retcode: String?
): Array<String?> {
    return if (app.base.frag.AppConfig.isVip) {  //vip
        // Codes "1" and "2" add the live-date tab. Any other code, null included, gives the
        // three-title list.
        if ("1" == retcode || "2" == retcode) {
            arrayOf(
                getString(StringIds.string_chat_room),
                getString(StringIds.string_live_date),
                getString(StringIds.string_anchor),
                getString(StringIds.string_living)
            )
        } else {
            arrayOf(
                getString(StringIds.string_chat_room),
                getString(StringIds.string_anchor),
                getString(StringIds.string_living)
            )
        }
    } else {  //非vip
        // A code not listed in SportTypes.codes() skips the isAgreed check and falls to the
        // three-title list. For a non-VIP user who has not agreed, a listed code "2" gives six
        // titles, while a listed code other than "1" or "2" gives five, without live date.
        if (SportTypes.codes().contains(retcode)) {
            if (app.base.frag.AppConfig.isAgreed) {
                if ("1" == retcode || "2" == retcode) {
                    arrayOf(
                        getString(StringIds.string_chat_room),
                        getString(StringIds.string_live_date),
                        getString(StringIds.string_anchor),
                        getString(StringIds.string_living)
                    )
                } else {
                    arrayOf(
                        getString(StringIds.string_chat_room),
                        getString(StringIds.string_anchor),
                        getString(StringIds.string_living)
                    )
                }
            } else {
                if ("1" == retcode || "2" == retcode) {
                    arrayOf(
                        getString(StringIds.string_chat_room),
                        getString(StringIds.string_live_date),
                        getString(StringIds.string_anchor),
                        getString(StringIds.string_odd),
                        getString(StringIds.string_analyst),
                        getString(StringIds.string_living)
                    )
                } else {
                    arrayOf(
                        getString(StringIds.string_chat_room),
                        getString(StringIds.string_anchor),
                        getString(StringIds.string_odd),
                        getString(StringIds.string_analyst),
                        getString(StringIds.string_living)
                    )
                }
            }
        } else {
            arrayOf(
                getString(StringIds.string_chat_room),
                getString(StringIds.string_anchor),
                getString(StringIds.string_living)
            )
        }
    }
}

/**
 * 发送聊天室消息
 */
fun Activity.sendRoomMessage(
    account: String?,
    msg: String,
    room_id: String?,
    function: (code: Int, mid: String?, msg: String?) -> Unit
) {
    // The form field room_id is filled from account and yx_room_id from room_id, and null values
    // are sent as the text "null". content_type is always txt.
    OkClientHelper.post(
        this,
        "room/message/send",
        FormBody.Builder()
            .add("room_id", account.toString())
            .add("content", msg)
            .add("yx_room_id", room_id.toString())
            .add("content_type", "txt").build(),
        SendMsgData::class.java,
        object : ObjectCallback {
            // Network failures report code 201 with an empty mid and message, so callers see them
            // as a non-200 result.
            override fun onError(data: Any?) {
                function(201, "", "")
            }

            // The parsed SendMsgData arrives here, so the cast relies on post being given
            // SendMsgData::class.java.
            override fun onSuccess(data: Any?) {
                val resData = data as SendMsgData
                if (resData.code == 200) {
                    function(resData.code, resData.data.mid, resData.msg)
                } else {
                    // On a non-200 reply the mid slot carries the server message instead, so mid
                    // is an id only when code is 200.
                    function(resData.code, resData.msg, resData.msg)
                }
            }
        })
}
