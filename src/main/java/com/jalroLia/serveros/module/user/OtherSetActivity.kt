/*
 * Builds the settings screen for notifications, silent push, floating window or picture-in-picture
 * mode, earpiece mode, enter-to-send, route configuration, chat clearing and logout. Each switch
 * is saved in PrefsUtil and restored when the screen is built. Toggle handlers flip the
 * ToggleLayoutView selection first and then save the view's new isSelected value. Slow actions
 * show the MultipleLayout progress state and hide it later from a callback, a delayed post or the
 * EventBus subscriber backConfig. backConfig depends on the registration made in initListeners and
 * removed in onDestroy. Logout goes through handleAction(0), which calls the server and then
 * logout to wipe the local session.
 */
package com.jalroLia.serveros.module.user

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.lifecycleScope
import app.base.LayoutIds
import app.base.StringIds
import app.base.ViewIds
import app.base.callback.AppUrls
import app.base.callback.ObjectCallback
import app.chat.util.ChatMsgUtils
import app.dialog.ConfirmDialog2
import app.common.base.dialog.FloatModelDialog
import app.event.BackupConfigEvent
import app.event.LoginSuccessEvent
import app.event.SocketMessageEvent
import app.util.CacheHelper
import app.util.ClickThrottle
import app.util.CommonUtils
import app.util.DeviceUtils
import app.util.PrefsUtil
import com.huawei.hms.push.HmsMessaging
import com.mob.pushsdk.MobPush
import com.jalroLia.serveros.core.App
import com.jalroLia.serveros.core.BaseAct
import com.jalroLia.serveros.db.DbDao
import com.jalroLia.serveros.entity.BaseResData
import com.jalroLia.serveros.entity.group.GroupListData
import com.jalroLia.serveros.module.chat.BlackListActivity
import com.jalroLia.serveros.module.chat.VoiceCallActivity
import com.jalroLia.serveros.module.chat.clearMessages
import com.jalroLia.serveros.module.label.LabelListAct
import com.jalroLia.serveros.module.live.LiveActivity
import com.jalroLia.serveros.module.match.setDetailFlag
import com.jalroLia.serveros.module.other.NativeCheckAct
import com.jalroLia.serveros.net.OkClientHelper
import com.jalroLia.serveros.net.triggerConfigFetch
import com.jalroLia.serveros.server.AgoraServer
import com.jalroLia.serveros.server.SocketThread
import com.jalroLia.serveros.widget.MultipleLayout
import com.jalroLia.serveros.widget.ToggleLayoutView
import com.jalroLia.serveros.widget.ViewMoreGroupView
import f.r.a.e_2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.FormBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import kotlin.math.ceil

class OtherSetActivity : BaseAct() {

    override fun getLayoutId(): Int = LayoutIds.activityOtherSet

    /**
     * Mirrors the "innerNotifyToggleState" preference. restoreInnerNotifyState loads it,
     * defaulting to true, and onInnerNotifyClick flips it and saves it, so the field and the
     * toggle stay in step.
     */
    private var innerNotifyEnabled = false


    override fun initListeners() {
        // Registering here lets backConfig receive BackupConfigEvent; the matching unregister is
        // in onDestroy.
        EventBus.getDefault().register(this)

        restoreInnerNotifyState()

        // Shows the name of the last chosen route configuration if one was saved. With no saved
        // name the item keeps its layout text, and backConfig refreshes it after each fetch.
        val imgModelName = PrefsUtil.getString(this, "current_config_name", null)
        imgModelName?.let {
            findViewById<ViewMoreGroupView>(ViewIds.itemLineConfig).setMsgCount(it)
        }


    }

    /**
     * Wires every row of the screen to its handler. The handlers read the clicked view or look the
     * same toggle up again by id.
     */
    override fun initData() {
// 设置返回按钮点击事件
        findViewById<ImageView>(ViewIds.ivBack).setOnClickListener {
            onBackClick(it)
        }

        // 退出登录点击事件
        findViewById<TextView>(ViewIds.tvLogout).setOnClickListener {
            // Despite the handler name, this opens the logout confirmation, whose confirm button
            // runs handleAction(0).
            onClearChatClick(it)
        }

        // 应用设置点击事件
        findViewById<ToggleLayoutView>(ViewIds.toggleNotification).setOnClickListener {
            onAppSettingsClick(it)
        }

        // 开启静音模式点击事件
        findViewById<ToggleLayoutView>(ViewIds.toggleSilent).setOnClickListener {
            onSilentModeClick(it)
        }


        // 内部通知点击事件
        findViewById<ToggleLayoutView>(ViewIds.toggleInnerNotify).setOnClickListener {
            onInnerNotifyClick(it)
        }

        // 听筒模式点击事件
        findViewById<ToggleLayoutView>(ViewIds.toggleModelEar).setOnClickListener {
            onModelEarClick(it)
        }

        ///回车键发送
        findViewById<ToggleLayoutView>(ViewIds.toggleEnterSend).setOnClickListener {
            onEnterSendMsgClick(it)
        }

        // 清空聊天记录点击事件
        findViewById<ViewMoreGroupView>(ViewIds.itemClearChat).setOnClickListener {
            onClearChatRecordClick(it)
        }

        // 开关浮动点击事件
        findViewById<ToggleLayoutView>(ViewIds.toggleFloating).setOnClickListener {
            onFloatingWindowClick(it)
        }

        // 悬浮权限点击事件
        findViewById<ViewMoreGroupView>(ViewIds.itemOverlayPermission).setOnClickListener {
            onOverlayPermissionClick(it)
        }


        // 全局线路检测点击事件
        findViewById<ViewMoreGroupView>(ViewIds.itemLineConfig).setOnClickListener {
            onNetworkCheckClick(it)
        }

        // 原生检测点击事件
        findViewById<ViewMoreGroupView>(ViewIds.itemNativeCheck).setOnClickListener {
            onNativeCheckClick(it)
        }

        // 切换悬浮窗模式
        findViewById<ViewMoreGroupView>(ViewIds.itemFloatModel).setOnClickListener {
            onFloatModelMenuClick(it)
        }


        // 常用标签点击事件
        findViewById<ViewMoreGroupView>(ViewIds.itemLabel).setOnClickListener {
            onLabelClick(it)
        }

        // 账号安全点击事件
        findViewById<ViewMoreGroupView>(ViewIds.itemAccountSafe).setOnClickListener {
            onAccountSafeClick(it)
        }

        // 黑名单点击事件
        findViewById<ViewMoreGroupView>(ViewIds.itemBlackList).setOnClickListener {
            onBlackListClick(it)
        }


    }

    private fun onBackClick(view: View) {
        finish()
    }


    @SuppressLint("SetTextI18n")
    override fun initViews() {
        setStatusBarDarkMode(true)

        // 获取初始的浮动开关状态
        findViewById<ToggleLayoutView>(ViewIds.toggleFloating).isSelected =
            PrefsUtil.getBoolean(this, "floatingEnable", true)

        // 读取听筒按键
        val modelEarVisb = PrefsUtil.getBoolean(this, "modelEar${App.uid}", false)

        // Earpiece mode and enter-to-send are stored per user by appending App.uid to the key, so
        // each account keeps its own choice; both default to off.
        val enterSendMsgVisb = PrefsUtil.getBoolean(this, "enterSendMsg${App.uid}", false)


        findViewById<ToggleLayoutView>(ViewIds.toggleModelEar).isSelected = modelEarVisb

        findViewById<ToggleLayoutView>(ViewIds.toggleEnterSend).isSelected = enterSendMsgVisb


        // 获取初始的静音模式状态并应用
        val isSilent = PrefsUtil.getBoolean(this, "isSilent", false)
        findViewById<ToggleLayoutView>(ViewIds.toggleSilent).isSelected = isSilent

        // The route info text below is filled for every user but only made visible for this one
        // uid.
        if (App.uid == "168") {
            findViewById<TextView>(ViewIds.tvConfigInfo).visibility = View.VISIBLE

        }
        findViewById<TextView>(ViewIds.tvConfigInfo).text =
            "api:${AppUrls.apiBaseUrl}\nws:${AppUrls.wsUrl}\n room:${AppUrls.wsImUrl} \n match:${AppUrls.wsMatchUrl}"

        // Value 1 means system floating window and any other value means picture-in-picture. With
        // nothing saved, the default 1 shows "系统悬浮窗".
        val imgModelIdx = PrefsUtil.getInt(this, "float_model", 1)

        findViewById<ViewMoreGroupView>(ViewIds.itemFloatModel).setMsgCount(if (imgModelIdx == 1) "系统悬浮窗" else "画中画")

    }

    // 浮动开关点击事件
    private fun onFloatingWindowClick(view: View) {
        // Flips the toggle and then saves view.isSelected. view is this same toggle, so the saved
        // value is the new state.
        findViewById<ToggleLayoutView>(ViewIds.toggleFloating).isSelected =
            !findViewById<ToggleLayoutView>(ViewIds.toggleFloating).isSelected
        // Switching floating on closes any open LiveActivity. It also calls e_2.d with
        // "float_window_video" when e_2.f returns non-null for that key.
        if (findViewById<ToggleLayoutView>(ViewIds.toggleFloating).isSelected) {
            LiveActivity.instance?.closeActivity()

            if (e_2.f("float_window_video") != null) {
                e_2.d("float_window_video")

            }


        }
        PrefsUtil.putBoolean(this, "floatingEnable", view.isSelected)
    }

    // 常用标签点击事件
    private fun onLabelClick(view: View) {
        startActivity<LabelListAct>()
    }

    // 账号安全点击事件
    private fun onAccountSafeClick(view: View) {
        startActivity<AccountSafeActivity>()
    }

    // 黑名单点击事件
    private fun onBlackListClick(view: View) {
        startActivity<BlackListActivity>()
    }

    // 退出登录点击事件
    private fun onClearChatClick(view: View) {
        // Only the confirm button reaches handleAction(0); dismissing the dialog leaves the
        // session untouched.
        ConfirmDialog2(this)
            .setOnConfirmListener {
                handleAction(0)
            }
            .show()
    }

    // 应用设置点击事件
    private fun onAppSettingsClick(view: View) {
        // Opens the system details page for this package, with NEW_TASK starting it in its own
        // task. When the user comes back, onResume re-reads whether notifications are enabled.
        val intent = Intent()
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        val uri = Uri.fromParts("package", this.packageName, null)
        intent.data = uri
        startActivity(intent)
    }

    // 开启静音模式点击事件
    private fun onSilentModeClick(view: View) {
        // Progress appears before push is changed. It is cleared 3 seconds later when enabling
        // silent mode, and at once when disabling it.
        findViewById<MultipleLayout>(ViewIds.multipleLayout).showProgress()

        // view is this toggle, so from here on view.isSelected holds the new state that every
        // branch below uses.
        findViewById<ToggleLayoutView>(ViewIds.toggleSilent).isSelected = !view.isSelected

        // Enabling silent mode turns off HMS push on Huawei devices and stops MobPush on all
        // devices.
        if (view.isSelected) {
            // 开启静音模式的逻辑
            if (DeviceUtils.isHuaweiDevice()) {
                // 是华为设备...
                HmsMessaging.getInstance(applicationContext)
                    .turnOffPush()
            }
            MobPush.stopPush()
            findViewById<MultipleLayout>(ViewIds.multipleLayout).postDelayed(
                {
                    hideLoadingDelayed()
                },
                3000
            )
        } else {
            // 关闭静音模式的逻辑

            if (DeviceUtils.isHuaweiDevice()) {
                // 是华为设备...
                HmsMessaging.getInstance(applicationContext)
                    .turnOnPush()
            }
            MobPush.restartPush()
            // The alias is set again after the restart as the token and uid joined by an
            // underscore. For example, token "abc" and uid "7" give "abc_7", the same alias form
            // that logout deletes.
            MobPush.setAlias("${App.token}_${App.uid}")
            findViewById<MultipleLayout>(ViewIds.multipleLayout).showContent()
        }

        // Saved after the push calls; initViews reads "isSilent" to restore the toggle, defaulting
        // to off.
        PrefsUtil.putBoolean(this, "isSilent", view.isSelected)


        setDetailFlag(view.isSelected)
    }

    /**
     * Posted by onSilentModeClick to end the progress state 3 seconds after push is stopped.
     */
    private fun hideLoadingDelayed() {
        findViewById<MultipleLayout>(ViewIds.multipleLayout).showContent()
    }

    private fun onInnerNotifyClick(view: View) {
        // 防抖动点击,避免重复点击
        if (ClickThrottle.isFastClick()) {
            return
        }
        innerNotifyEnabled = !innerNotifyEnabled
        findViewById<ToggleLayoutView>(ViewIds.toggleInnerNotify).isSelected = innerNotifyEnabled
        // Written through applicationContext under the same key that restoreInnerNotifyState
        // reads.
        PrefsUtil.putBoolean(applicationContext, "innerNotifyToggleState", innerNotifyEnabled)
    }

    // 听筒模式点击事件
    private fun onModelEarClick(view: View) {
        findViewById<ToggleLayoutView>(ViewIds.toggleModelEar).isSelected =
            !findViewById<ToggleLayoutView>(ViewIds.toggleModelEar).isSelected
        // The key includes App.uid, matching the key initViews reads. view is the same toggle, so
        // its new state is what gets saved.
        PrefsUtil.putBoolean(this, "modelEar${App.uid}", view.isSelected)
    }

    ///回车发送信息
    private fun onEnterSendMsgClick(view: View) {
        findViewById<ToggleLayoutView>(ViewIds.toggleEnterSend).isSelected =
            !findViewById<ToggleLayoutView>(ViewIds.toggleEnterSend).isSelected
        PrefsUtil.putBoolean(this, "enterSendMsg${App.uid}", view.isSelected)
    }

    // 清空聊天记录点击事件
    private fun onClearChatRecordClick(view: View?) {
        ConfirmDialog2(this)
            .setContent(
                "确定清除所有个人和群的聊天记录？",
                getString(StringIds.confirm)
            )
            .setOnConfirmListener {
                // Runs only on confirm. It clears stored chats with arguments 0 and type 2, posts
                // SocketMessageEvent "clearMsg" to listeners, then runs clearMessages on the
                // application context.
                DbDao.getInstance(this@OtherSetActivity)
                    .clearChatByDuration(0, type = 2)

                EventBus.getDefault().post(SocketMessageEvent("clearMsg", null))
                applicationContext.clearMessages()
            }
            .show()
    }


    /**
     * Loads the saved inner-notify state into both the field and the toggle, defaulting to on when
     * nothing was stored. It is called from initListeners.
     */
    fun restoreInnerNotifyState() {
        innerNotifyEnabled = PrefsUtil.getBoolean(
            applicationContext,
            "innerNotifyToggleState",
            true
        )
        findViewById<ToggleLayoutView>(ViewIds.toggleInnerNotify).isSelected =
            innerNotifyEnabled

    }

    override fun onDestroy() {
        super.onDestroy()
        // Balances the register in initListeners; without it the bus would keep this destroyed
        // activity and still deliver events to backConfig.
        EventBus.getDefault().unregister(this)


    }

    private fun onFloatModelMenuClick(view: View) {

        // The dialog passes the tapped button view to onFloatModelSelected.
        FloatModelDialog(this@OtherSetActivity)
            .setOnItemClickListener { c ->
                onFloatModelSelected(c)
            }
            .show()
    }

    private fun onFloatModelSelected(c: View) {



        // Chooses by button id. System float saves 1 and closes LiveActivity if it is open.
        // Picture-in-picture saves 2 and calls e_2.d for "float_window_video" when e_2.f returns
        // non-null. Any other id saves nothing.
        when (c.id) {

            ViewIds.btnSystemFloat -> {
                //1:系统悬浮窗  2：画中画
                PrefsUtil.putInt(this, "float_model", 1)
                LiveActivity.instance?.closeActivity()
            }

            ViewIds.btnPictureInPicture -> {
                //1:系统悬浮窗  2：画中画
                PrefsUtil.putInt(this, "float_model", 2)
                if (e_2.f("float_window_video") != null) {
                    e_2.d("float_window_video")
                }
            }
        }

        // The label is rebuilt from the stored value rather than from the clicked id, so an
        // unmatched id simply reshows the current mode.
        val imgModelIdx = PrefsUtil.getInt(this, "float_model", 1)

        findViewById<ViewMoreGroupView>(ViewIds.itemFloatModel).setMsgCount(if (imgModelIdx == 1) "系统悬浮窗" else "画中画")

    }

    // 网络线路点击事件
    private fun onNetworkCheckClick(view: View?) {
        // Without a network the fetch is never started and no progress is shown.
        if (!CommonUtils.Helper.isNetworkAvailable(this)) {
            showToast("请打开网络")
            return
        }

        // Progress stays up until backConfig receives a BackupConfigEvent and calls showContent.
        findViewById<MultipleLayout>(ViewIds.multipleLayout).showProgress()
        triggerConfigFetch()
    }

    // 原生检测点击事件
    private fun onNativeCheckClick(view: View?) {
        startActivity<NativeCheckAct>()
    }


    // 悬浮窗权限点击事件
    private fun onOverlayPermissionClick(view: View) {
        // Any exception, such as no activity handling the overlay settings intent, is caught and
        // ignored, so the tap then does nothing.
        try {
            startActivity(
                Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:$packageName")
                )
            )
        } catch (e: Exception) {
        }
    }

    // 处理不同操作的公共方法
    fun handleAction(action: Int) {
        // Shown for both actions. Action 0 does not hide it, because logout finishes the activity.
        findViewById<MultipleLayout>(ViewIds.multipleLayout).showProgress()
        when (action) {
            0 -> {
                // 处理退出登录的逻辑

                if (VoiceCallActivity.instance != null) {
                    // Agora is released only while a voice call activity instance exists. Failures
                    // during release are ignored so logout continues.
                    try {
                        AgoraServer.getInstance().release()
                    } catch (e: Exception) {
                    }
                }
                // Posts an empty form to "login_out". Every outcome, whether an error, code 200 or
                // any other code, ends in logout, so local data is cleared even when the server
                // call fails.
                OkClientHelper.post(
                    this@OtherSetActivity,
                    "login_out",
                    FormBody.Builder().build(),
                    BaseResData::class.java,
                    object : ObjectCallback {

                        override fun onError(result: Any?) {
                            logout()
                        }

                        override fun onSuccess(result: Any?) {
                            val data = result as BaseResData
                            if (data.code == 200) {
                                logout()
                            } else {
                                logout()
                            }
                        }

                    })

                // Returns right after queuing the request; logout runs later from the callback.
                return
            }

            // Rebuilds the MobPush tags from the server's group list, adding one tag per group
            // that is not muted.
            1 -> {
                // 按群组免打扰设置重新添加推送标签
                findViewById<MultipleLayout>(ViewIds.multipleLayout).showProgress()
                OkClientHelper.get(
                    this@OtherSetActivity,
                    "lists_group",
                    GroupListData::class.java,
                    object : ObjectCallback {
                        override fun onError(result: Any?) {
                            findViewById<MultipleLayout>(ViewIds.multipleLayout).showContent()
                        }

                        override fun onSuccess(result: Any?) {
                            val data = result as GroupListData
                            if (data.code == 200) {
                                val list = data.data
                                val tagsList: List<String> = list.mapNotNull {
                                    val chatRelationTable =
                                        DbDao.getInstance(applicationContext)
                                            .getChatRelation("group${it.gid}")
                                    // A group is skipped when it is muted on the server
                                    // (is_disturb 1) or in the local chat relation "group<gid>".
                                    // Every other group yields "mpush_dev_tag_<gid>"; for example,
                                    // gid 42 gives "mpush_dev_tag_42".
                                    if (it.is_disturb == 1 || chatRelationTable?.isDisturb == 1) {
                                        null
                                    } else {
                                        "mpush_dev_tag_${it.gid}"
                                    }
                                }

                                if (tagsList.isNotEmpty()) {
                                    // Tags are added on Dispatchers.IO inside lifecycleScope, so
                                    // the work is cancelled if the activity is destroyed first.
                                    lifecycleScope.launch(Dispatchers.IO) {

                                        // 标签过长时分批延时添加
                                        if (tagsList.joinToString().length / 5000F > 1) {
                                            // Example: a joined string of 12000 characters (", "
                                            // separators) gives 2.4, so chunkCount is 3. With 10
                                            // tags, chunkSize is 3 and the batches are [0,3),
                                            // [3,6) and [6,10). A joined length of exactly 5000
                                            // gives 1.0 and takes the single-call branch.
                                            val chunkCount =
                                                ceil(tagsList.joinToString().length / 5000F).toInt()
                                            val chunkSize = tagsList.size / chunkCount

                                            for (i in 0 until chunkCount) {
                                                // The last batch runs to tagsList.size, so tags left
                                                // over by integer division are still added.
                                                if (chunkCount - 1 == i) {
                                                    launch {
                                                        // Each child coroutine waits i times 2 seconds, so
                                                        // batches start at 0, 2000, 4000 ms and so on
                                                        // instead of all at once.
                                                        delay(1 * i * 2000L)
                                                        MobPush.addTags(*tagsList.subList((i * chunkSize), tagsList.size).toTypedArray())
                                                    }
                                                } else {
                                                    launch {
                                                        delay(1 * i * 2000L)
                                                        MobPush.addTags(*tagsList.subList((i * chunkSize), ((i + 1) * chunkSize)).toTypedArray())
                                                    }
                                                }
                                            }
                                        } else {
                                            MobPush.addTags(*tagsList.toTypedArray())
                                        }
                                    }
                                }

                            }
                            // Progress is cleared 3 seconds after any success response, whatever
                            // its code and even when there were no tags to add.
                            findViewById<MultipleLayout>(ViewIds.multipleLayout).postDelayed(
                                {
                                    findViewById<MultipleLayout>(ViewIds.multipleLayout).showContent()
                                },
                                3000
                            )

                        }
                    }
                )
            }

        }

    }

    // 退出登录并清理本地数据
    fun logout() {
        // Wipes the session: stored tag strings, shown notifications, App.uid, the MobPush alias
        // and tags, cached URLs, the user cache and the token. It then shuts down the socket data
        // and releases the database.
        PrefsUtil.putString(this@OtherSetActivity, "group_tags", null)
        PrefsUtil.putString(this@OtherSetActivity, "league_tag", null)
        MobPush.clearAllNotification()
        App.uid = null
        MobPush.deleteAlias()
        MobPush.cleanTags()

        ChatMsgUtils.urlList.clear()
        CacheHelper.remove(this@OtherSetActivity, "userCache")
        PrefsUtil.putString(this@OtherSetActivity, "token", "")
        SocketThread.data.onDestroy()
        DbDao.release()


        // LoginSuccessEvent(false) is posted only after local data is gone; then this screen
        // finishes.
        EventBus.getDefault().post(LoginSuccessEvent(false))
        finish()
    }

    override fun onResume() {

        super.onResume()

        // Re-read on every resume so the toggle matches the system setting after returning from
        // the details page. Tapping the toggle only opens those settings.
        findViewById<ToggleLayoutView>(ViewIds.toggleNotification).isSelected =
            NotificationManagerCompat.from(this@OtherSetActivity).areNotificationsEnabled()

    }
    ///重新收线路

    @SuppressLint("SetTextI18n")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun backConfig(event: BackupConfigEvent) {

        // Ends the progress started in onNetworkCheckClick. The route text changes only when
        // haveNewConfig is true; the toast reports either outcome, and the saved config name is
        // reloaded in both cases.
        findViewById<MultipleLayout>(ViewIds.multipleLayout).showContent()
        if (event.haveNewConfig) {
            findViewById<TextView>(ViewIds.tvConfigInfo).text =
                "api:${AppUrls.apiBaseUrl}\nws:${AppUrls.wsUrl}\n room:${AppUrls.wsImUrl} \n match:${AppUrls.wsMatchUrl}"
        }
        showToast(if (event.haveNewConfig) "线路调整完成" else "线路调整失败")


        val imgModelName = PrefsUtil.getString(this, "current_config_name", null)
        imgModelName?.let {
            findViewById<ViewMoreGroupView>(ViewIds.itemLineConfig).setMsgCount(it)
        }
    }


}
