/*
 * Renders a file message bubble: it reads the file name, size and type from the JSON in the
 * message remark, and tracks download progress in a sector view. The orientation value picks which
 * side the marker sits on and mirrors the icon and text constraints. A tap first needs storage
 * permission on Marshmallow and later. It then opens a local file in FileBrowserActivity, or
 * starts a download whose progress comes back through updateProgress and marks the file as
 * present. A long press shows a context menu whose choices go to the hosting context, cast to
 * MessageActionCallback.
 */
package com.jalroLia.serveros.msgType

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.base.DrawableIds
import app.base.LayoutIds
import app.base.ViewIds
import app.shared.base.listener.MsgActionListener as MessageActionCallback
import app.chat.util.ChatMsgUtils
import app.config.download.DownloadPool
import app.util.CommonUtils
import app.league.popup.ItemSelectListener
import app.league.popup.PopItem
import app.league.popup.PopMenuBuilder
import com.alibaba.fastjson2.JSONObject
import com.jalroLia.serveros.entity.AdminBean
import com.jalroLia.serveros.entity.msg.MsgBean
import com.jalroLia.serveros.extension.isMarshmallowOrLater
import com.jalroLia.serveros.module.chat.FileBrowserActivity
import com.jalroLia.serveros.widget.SectorView
import com.jalroLia.serveros.widget.chatPop.PopType
import lib.android.ui.launch.ActivityLauncher
import java.io.File

/**
 * isPressEnable set to true turns the long-press menu off, isOwner only supplies the admin flag
 * for building the menu, and isGroup is passed on to the popup.
 */
@SuppressLint("ViewConstructor")
class MsgFile(
    context: Context,
    val msgBean: MsgBean,
    private val isGroup: Boolean = false,
    private val isPressEnable: Boolean? = null,
    private val isOwner: AdminBean? = null,
) : BaseTypeMsgView(context) {

    override fun getLayoutId() = LayoutIds.msg_file

    init {
        // Orientation 1 shows the right-hand marker, and any other value shows the left-hand one.
        if (msgBean.orientation == 1) {
            findViewById<ImageView>(ViewIds.file_left_mark).visibility = GONE
            findViewById<ImageView>(ViewIds.file_right_mark).visibility = VISIBLE
        } else {
            findViewById<ImageView>(ViewIds.file_left_mark).visibility = VISIBLE
            findViewById<ImageView>(ViewIds.file_right_mark).visibility = GONE
        }
        setViewOrientation(msgBean.orientation)
        try {
            // The remark is expected to be a JSON object with fileName, fileSize and fileType
            // keys.
            val jb = JSONObject.parseObject(msgBean.remark)
            findViewById<TextView>(ViewIds.file_name).text = jb.get("fileName").toString()
            findViewById<TextView>(ViewIds.file_size).text = jb.get("fileSize").toString()
            // For orientation 1 the file always counts as existing; for other orientations the
            // stored isFileExist flag decides.
            findViewById<SectorView>(ViewIds.file_progress).setFileExist(
                if (msgBean.orientation == 1) true else msgBean.isFileExist)
            // The value is matched by equality against the listed type strings; an unlisted type
            // falls through to the generic icon.
            jb.get("fileType").apply {
                findViewById<ImageView>(ViewIds.file_icon).setImageResource(
                    when (this) {
                        "word" -> DrawableIds.ic_file_word
                        "excel" -> DrawableIds.ic_file_excel
                        "ppt" -> DrawableIds.ic_file_ppt
                        "pdf" -> DrawableIds.ic_file_pdf
                        "zip" -> DrawableIds.ic_file_zip
                        "txt" -> DrawableIds.ic_file_txt
                        else -> DrawableIds.ic_file_other
                    }
                )
            }
        } catch (e: Exception) {
            // If parsing or reading the remark throws, the generic icon is shown, the raw remark
            // is used as the name and a fixed placeholder text is used as the size.
            findViewById<ImageView>(ViewIds.file_icon).setImageResource(DrawableIds.ic_file_other)
            findViewById<TextView>(ViewIds.file_name).text = msgBean.remark
            findViewById<TextView>(ViewIds.file_size).text = "未知"

        }
        // The whole bubble is the click and long-click target, not just the icon.
        setOnClickListener { onClick() }
        setOnLongClickListener { onLongClick() }
    }

    /**
     * Orientation 0 pins the icon to the parent's start and places the info block after it,
     * aligned to START; any other value mirrors this to the end side. Each branch clears the
     * opposite anchors with NO_ID, so constraints left over from an earlier call cannot pull the
     * views both ways.
     */
    fun setViewOrientation(orientation: Int) {
        val fi = findViewById<ImageView>(ViewIds.file_icon)
        val fl = fi.layoutParams as ConstraintLayout.LayoutParams
        val ll = findViewById<LinearLayout>(ViewIds.file_info_layout)
        val lp = ll.layoutParams as ConstraintLayout.LayoutParams
        ll.gravity = if (orientation == 0) Gravity.START else Gravity.END
        if (orientation == 0) {
            fl.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            fl.endToEnd = View.NO_ID
            lp.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            lp.startToEnd = ViewIds.file_icon
            lp.endToStart = View.NO_ID
            lp.startToStart = View.NO_ID
        } else {
            fl.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            fl.startToStart = View.NO_ID
            lp.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            lp.startToEnd = View.NO_ID
            lp.endToStart = ViewIds.file_icon
            lp.endToEnd = View.NO_ID
        }
        // The mutated params are set back on the views so the new constraints take effect in the
        // next layout pass.
        fi.layoutParams = fl
        ll.layoutParams = lp
    }

    /**
     * Called from the download callback, where 1.0 or more means the download is done. The
     * completed state is applied through post, so markFileExist runs on the UI thread's queue.
     * Every value is still passed to setProgress, and exceptions are ignored.
     */
    fun updateProgress(progress: Float) {
        try {
            if (progress >= 1.0f) {
                post { markFileExist() }
            }
            findViewById<SectorView>(ViewIds.file_progress).setProgress(progress)
        } catch (e: Exception) {
            // ignore
        }
    }

    /**
     * Updates the model flag as well as the view, so a bubble rebuilt later from the same MsgBean
     * also shows the file as present.
     */
    private fun markFileExist() {
        msgBean.isFileExist = true
        findViewById<SectorView>(ViewIds.file_progress).setFileExist(true)
    }

    private fun onClick() {
        // When permission is missing, the request is sent and the tap ends with no file action;
        // the user has to tap again after granting. The cast needs the context to be an Activity.
        if (isMarshmallowOrLater() &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                context as Activity,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                153
            )
            return
        }

        if (msgBean.orientation != 1) {
            // The local copy is looked up by the file name taken from the content path, inside the
            // app-specific "downFile" directory.
            val dir = context.getExternalFilesDir("downFile")
            val file = File(dir, CommonUtils.helper.getFileNameFromPath(msgBean.content))

            // An existing file is marked as present before the browser opens, which corrects a
            // stale isFileExist flag.
            if (file.exists()) {
                markFileExist()

                ActivityLauncher.start(
                    context,
                    FileBrowserActivity::class.java,
                    "path" to file.absolutePath
                )
            }

            if (!file.exists()) {
                // The download uses the rewritten CDN URL, but the callback compares currentPath
                // with the original content. As a result, only progress for this message's own
                // file reaches updateProgress.
                DownloadPool.getInstance().download(
                    context.applicationContext,
                    ChatMsgUtils.rewriteCdnUrl(msgBean.content)
                ) { progress, currentPath ->
                    if (currentPath == msgBean.content) {
                        updateProgress(progress)
                    }
                }
            }
        } else {
            // For orientation 1 the content is treated as a local path and opened directly, with
            // no existence check or download.
            ActivityLauncher.start(
                context,
                FileBrowserActivity::class.java,
                "path" to msgBean.content
            )
        }
    }

    private fun onLongClick(): Boolean {
        // Returning true on every path consumes the long press, so no click fires afterwards, even
        // when the menu is turned off.
        if (isPressEnable == true) return true

        val menus = ChatMsgUtils.buildMenuItems(context, msgBean, isOwner?.isAdmin ?: false)
        PopMenuBuilder(context).setItems(menus).setListener(object : ItemSelectListener {
            // Each handled menu type casts the context to MessageActionCallback, so the host must
            // implement it or the cast throws. MultipleSelect marks this message as checked before
            // entering select mode, so it starts out selected.
            override fun onItemSelected(pop: PopItem) = when (pop.type) {
                PopType.Delete -> (context as MessageActionCallback).onDeleteMsg(msgBean)
                PopType.DeleteAll -> (context as MessageActionCallback).onDeleteOther(msgBean)
                PopType.WithDraw -> (context as MessageActionCallback).onRevoke(msgBean)
                PopType.Forward -> (context as MessageActionCallback).onForwardMsg(msgBean)
                PopType.Collection -> (context as MessageActionCallback).onCollect(msgBean)
                PopType.Quote -> (context as MessageActionCallback).onQuote(msgBean)
                PopType.MultipleSelect -> {
                    msgBean.isChecked = true
                    (context as MessageActionCallback).enterSelectMode()
                }
                else -> {}
            }
        }).show(this, isGroup, msgBean.orientation)
        return true
    }
}
