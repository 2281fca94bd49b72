package com.jalroLia.serveros.module.chat

import android.net.Uri
import app.base.ViewIds
import app.base.callback.ObjectCallback
import app.base.frag.AppConfig
import app.util.CommonUtils
import app.util.FileUtils
import com.jalroLia.serveros.core.BaseAct
import com.jalroLia.serveros.db.DbDao
import com.jalroLia.serveros.entity.BaseResData
import com.jalroLia.serveros.entity.msg.MsgBean
import com.jalroLia.serveros.widget.TransLayout
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 团队聊天 Activity
 */
class TeamChatActivity : BaseAct() {

    private val mData by lazy { ArrayList<MsgBean>() }

    /**
     * 延迟指定毫秒后切换到主线程执行 action
     */
    private fun delayTask(time: Long, action: () -> Unit) {
        // The wait runs off the main thread; only the action itself is switched to Main, so it may
        // touch views.
        GlobalScope.launch {
            delay(time)
            launch(Dispatchers.Main) { action() }
        }
    }

    /**
     * 处理选中的多媒体资源，逐个发送
     */
    private fun resUri(imgPathList: List<Uri>?, activity: TeamChatActivity) {
        // Resolving the MIME type and copying each Uri to an external file is disk work, so the
        // loop runs on IO. A null list sends nothing.
        GlobalScope.launch(Dispatchers.IO) {
            if (imgPathList != null) {
                var type: String?
                for (imgPath in imgPathList) {
                    // Each Uri has its own try, so one failed copy or send skips only that item
                    // and the rest are still sent.
                    try {
                        // A null type is treated as an image below.
                        type = activity.contentResolver.getType(imgPath)
                        val path = FileUtils.saveUriToExternalFile(activity, imgPath)
                        // 判断是否为视频
                        if (type != null && type.contains("video", true)) {
                            // 检查文件大小，超出上限的视频不发送
                            if (File(path).length() < AppConfig.maxFileSize) {
                                // Videos at or above AppConfig.maxFileSize are dropped without
                                // notice. Videos go out as type 3, images as type 1 with their
                                // size JSON.
                                activity.callSendMessage(3, path, "?vframe/jpg/offset/0")
                            }
                        } else {
                            // 发送图片
                            val json = CommonUtils.helper.getImageSizeJson(path)
                            activity.callSendMessage(1, path, json, path)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * 权限检查结果回调：先收起 TransLayout，再交给所属对象处理
     */
    private class PermissionCallback(
        private val activity: TeamChatActivity,
        private val handlePermission: (MsgBean, Int) -> Unit,
        private val msg: MsgBean
    ) : (Int) -> Unit {
        /**
         * The TransLayout is reset before the owner's handler runs, whatever the count.
         */
        fun onPermissionResult(count: Int) {
            (activity.getCachedView(ViewIds.vc) as TransLayout).reset()
            handlePermission(msg, count)
        }
        override fun invoke(count: Int) {
            onPermissionResult(count)
        }
    }

    /**
     * 取消息的 mid
     */
    private object MsgMidSelector : (MsgBean) -> CharSequence {
        override fun invoke(m: MsgBean): CharSequence = m.mid
    }

    /**
     * 取消息的 mid
     */
    private object MidSelector : (MsgBean) -> CharSequence {
        override fun invoke(m: MsgBean): CharSequence = m.mid
    }

    /**
     * 撤回消息回调
     */
    private class RecallCallback(
        private val message: MsgBean,
        private val activity: TeamChatActivity
    ) : ObjectCallback {
        override fun onSuccess(o: Any?) {}
        /**
         * The recall result arrives here. o must be a BaseResData or the cast throws, and code 200
         * means the recall went through.
         */
        override fun onError(o: Any?) {
            val data = o as BaseResData
            if (data.code == 200) {
                // The message is rewritten in place as a notice, saved so the placeholder survives
                // a reload, then the list is redrawn.
                message.content_type = "notice"
                message.sub_type = "notice"
                message.content = "此消息已撤回"
                DbDao.getInstance(activity.applicationContext).updateMsg(message)
                activity.adapter.notifyDataSetChanged()
            } else {
                activity.showToast(data.msg)
            }
        }
    }
    
}
