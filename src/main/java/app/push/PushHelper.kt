/*
 * Connects the MobPush SDK to the app. It handles setup, sends the device's push id to the server,
 * keeps subscribed tags in step with stored group lists, and handles shown and opened
 * notifications. init must run first and ends by fetching the registration id. That id's callback
 * records it in App.token and posts it to the server once a user token is stored. The receiver
 * cancels notifications it judges old or self-sent, by comparing the payload's mid and from with
 * App.sessionKey and App.uid. Opening a notification routes its pushData to MainActivity through
 * openPushPayload.
 */
package app.push

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import com.mob.MobSDK
import com.mob.pushsdk.MobPush
import com.mob.pushsdk.MobPushCustomMessage
import com.mob.pushsdk.MobPushNotifyMessage
import com.mob.pushsdk.MobPushReceiver
import com.jalroLia.serveros.core.App
import com.jalroLia.serveros.entity.BaseResData
import com.jalroLia.serveros.module.MainActivity
import com.jalroLia.serveros.net.OkClientHelper
import app.base.callback.ObjectCallback
import app.util.AppForegroundTracker
import app.util.PrefsUtil
import okhttp3.FormBody
import org.json.JSONObject

object PushHelper {

    private var pushInitialized: Boolean = false

    @Synchronized
    fun init(context: Context) {
        val appContext = context.applicationContext
        // @Synchronized and this flag make setup run at most once per process. The flag is set
        // before the SDK calls, so it stays set even if one of them throws.
        if (pushInitialized) return
        pushInitialized = true
        MobSDK.submitPolicyGrantResult(true, null)
        MobSDK.init(appContext)
        MobPush.addPushReceiver(pushReceiver)
        MobPush.setShowBadge(true)
        // A stored isSilent preference keeps the SDK initialised but stops push delivery.
        if (PrefsUtil.getBoolean(appContext, "isSilent", false)) {
            MobPush.stopPush()
        }
        PrefsUtil.putInt(appContext, "push_version", 1)
        fetchRegistrationId(appContext)
    }

    private fun registerRegId(context: Context, regId: String?) {
        // App.token is updated even when no user token is stored, but the alias and the server
        // call are skipped then. The alias joins id and uid with an underscore, so "r1" and "42"
        // give "r1_42". The server reply is ignored.
        if (regId.isNullOrEmpty()) return
        App.token = regId
        val userToken = PrefsUtil.getString(context, "token", "")
        if (userToken.isNullOrEmpty()) return
        val uid = App.uid
        if (!uid.isNullOrEmpty()) {
            MobPush.setAlias("${regId}_$uid")
        }
        val param = FormBody.Builder()
            .add("channel", "mpush")
        param.add("reg_id", regId)
        OkClientHelper.postAsync(context, "set_reg_id", param.build(), BaseResData::class.java, object : ObjectCallback {
            override fun onError(any: Any?) {}
            override fun onSuccess(any: Any?) {}
        })
    }

    fun openPushPayload(context: Context, payload: String) {
        // A payload that is not a JSON object opens nothing. A non-empty nested pushData string is
        // forwarded, otherwise the whole payload is.
        val json = runCatching { JSONObject(payload) }.getOrNull() ?: return
        val pushData = json.optString("pushData").takeIf { it.isNotEmpty() } ?: payload
        MobPush.clearAllNotification()
        MobPush.clearLocalNotifications()

        // NEW_TASK lets a non-Activity context start the activity. CLEAR_TOP with SINGLE_TOP
        // reuses a running MainActivity, which then receives the extra through onNewIntent.
        context.startActivity(
            Intent(context, MainActivity::class.java)
                .putExtra("pushData", pushData)
                .addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_CLEAR_TOP or
                        Intent.FLAG_ACTIVITY_SINGLE_TOP
                )
        )
    }

    fun fetchRegistrationId(context: Context) {
        MobPush.getRegistrationId { id ->
            registerRegId(context, id)
        }
    }

    private val pushReceiver = object : MobPushReceiver() {
        override fun onCustomMessageReceive(context: Context?, message: MobPushCustomMessage?) {}

        override fun onAliasCallback(context: Context?, alias: String?, operation: Int, errorCode: Int) {}

        override fun onTagsCallback(context: Context?, tags: Array<out String>?, operation: Int, errorCode: Int) {
            if (context == null) return
            // This only acts on a successful callback for operation 0, and only when a user token
            // is stored.
            if (operation != 0 || errorCode != 0) return

            val userToken = PrefsUtil.getString(context, "token", "")
            if (userToken.isNullOrEmpty()) return

            // The wanted tags are the comma-split values of two prefs, with empty entries dropped.
            // With group_tags "a,b", an empty league_tag and device tags {b, c}, it adds a and
            // deletes c.
            val groupId = listOf("group_tags", "league_tag")
                .flatMap { PrefsUtil.getString(context, it, "").split(",") }
                .filter { it.isNotEmpty() }
                .toSet()
            val localTagSet = tags?.toSet() ?: emptySet()

            val toAdd = groupId - localTagSet
            val toRemove = localTagSet - groupId
            if (toAdd.isNotEmpty()) MobPush.addTags(*toAdd.toTypedArray())
            if (toRemove.isNotEmpty()) MobPush.deleteTags(*toRemove.toTypedArray())
        }

        override fun onNotifyMessageReceive(context: Context?, message: MobPushNotifyMessage?) {
            if (context == null || message == null) return
            val extras = message.extrasMap ?: emptyMap()
            var customObj: JSONObject? = null
            var isOldMessage = false

            try {
                // Without a pushData string, the whole extras map is serialised and parsed
                // instead. Any parse error is swallowed, which leaves customObj null and the
                // message treated as new.
                val pushData = (extras["pushData"] as? String) ?: JSONObject(extras).toString()
                customObj = JSONObject(pushData) // 转换为JSONObject
                val incomingMid = customObj?.optString("mid") ?: ""
                if (incomingMid.isNotEmpty()) {
                    val currentMid = App.sessionKey
                    // Numeric mid values are compared as numbers, others as strings.
                    val incomingNum = incomingMid.toLongOrNull()
                    val currentNum = currentMid?.toLongOrNull()
                    // Incoming "9" against current "10" compares as numbers and is judged old. If
                    // either side is not numeric the strings are compared, so "9a" against "10"
                    // counts as newer. With no App.sessionKey, no message is judged old.
                    val notNewer = if (incomingNum != null && currentNum != null) {
                        incomingNum <= currentNum
                    } else {
                        currentMid != null && incomingMid <= currentMid
                    }
                    if (currentMid != null && notNewer) {
                        isOldMessage = true
                    }
                }
            } catch (_: Throwable) {}

            val from = customObj?.optString("from")

            // Self-sent or old messages have their shown notification cancelled and the badge
            // reset. When parsing fails, from is null and matches only when App.uid is also null.
            if (from == App.uid || isOldMessage) {
                (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                    .cancel(message.mobNotifyId, message.channel)
                MobPush.setBadgeCounts(0)
            }

            // With the app in the foreground and a top activity present, every notification is
            // cleared. Otherwise a payload carrying uid_token stores the notification id and
            // channel in App.
            if (AppForegroundTracker.isAppForeground && AppForegroundTracker.getTopActivity() != null) {
                MobPush.clearAllNotification()   // 清除所有通知展示
                MobPush.clearLocalNotifications()// 清除所有使用本地通知器的消息
            } else {
                if (customObj?.has("uid_token") == true) {
                    App.matchHost = message.mobNotifyId
                    App.retryCount = message.channel
                }
            }
        }

        override fun onNotifyMessageOpenedReceive(context: Context?, message: MobPushNotifyMessage?) {
            if (context == null || message == null) return
            // Messages without extras are ignored. A pushData string that is not JSON passes here
            // but is dropped by openPushPayload.
            val extras = message.extrasMap ?: return

            var pushData = extras["pushData"] as? String
            if (pushData == null) {
                pushData = JSONObject(extras).toString()
            }
            openPushPayload(context, pushData)
        }
    }

}
