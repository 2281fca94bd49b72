package com.jalroLia.serveros.module.chat

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.frag.AppConfig
import app.shared.base.listener.AudioPlayCallback
import app.util.AudioPlayer
import app.util.CommonUtils
import app.util.FileUtils
import com.jalroLia.serveros.core.BaseAct
import com.jalroLia.serveros.db.CollectionMsgBean
import com.jalroLia.serveros.entity.PhotoData
import com.jalroLia.serveros.widget.CustomEditText
import org.lorletix.cytrituu.R

/** The cover a sent video carries (as ResUriTask sends it). */
private const val VIDEO_COVER = "?vframe/jpg/offset/0"

/**
 * A chat screen's results of InputPanel's request codes: 0 photos and videos from AlbumActivity,
 * 1 a shot from RecordMediaActivity, 3 a favourite from CollectionActivity, 5 a picked file, 7 the
 * member GroupAtActivity picks for the "@" just typed. [sendFile] takes type 1 image, 3 video,
 * 4 file, the path and the remark; [sendSaved] sends a favourite as it was kept.
 */
@Suppress("DEPRECATION")
fun BaseAct.onChatInputResult(requestCode: Int, data: Intent, sendFile: (Int, String, String?) -> Unit, sendSaved: (CollectionMsgBean) -> Unit) {
    when (requestCode) {
        0 -> (data.getSerializableExtra("data") as? ArrayList<*>)?.filterIsInstance<PhotoData>()?.forEach {
            if (it.type.contains("video", true)) sendFile(3, it.path, VIDEO_COVER)
            else (it.compressPath ?: it.path).let { path -> sendFile(1, path, CommonUtils.getImageSizeJson(path)) }
        }
        1 -> data.getStringExtra("path")?.let {
            if (data.getIntExtra("type", 1) == 1) sendFile(1, it, CommonUtils.getImageSizeJson(it)) else sendFile(3, it, VIDEO_COVER)
        }
        3 -> data.getParcelableExtra<CollectionMsgBean>("data")?.let(sendSaved)
        5 -> data.data?.let { FileUtils.buildFileBean(this, it) }?.let {
            if (it.size < AppConfig.maxFileSize) sendFile(4, it.path, it.json)
            else showToast("文件过大")
        }
        7 -> {
            val name = data.getStringExtra("name") ?: return
            val et = findViewById<CustomEditText>(R.id.etContent)
            et.editableText.insert(et.selectionStart.coerceAtLeast(0), "$name ")
            et.putMention("@$name", data.getStringExtra("uid") ?: return)
        }
    }
}

/**
 * A message that arrives while older ones are in view shows the "new messages" pill (InputPanel
 * hides it); otherwise the list moves to it.
 */
fun Activity.showNewMessage() {
    val list = findViewById<RecyclerView>(R.id.rvMessage)
    if ((list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() > 1) findViewById<View>(R.id.tvNewMessage).visibility = View.VISIBLE
    else list.scrollToPosition(0)
}

/**
 * Keeps the voice message being played marked (MsgAudio reads isPlay to stop or replay on a tap)
 * and lets the chat redraw its voice bubbles when playback starts or ends.
 */
fun AudioPlayer.trackPlayState(redraw: () -> Unit) = setCallback(object : AudioPlayCallback {
    override fun onPrepared() = mark(true)
    override fun onCompletion() = mark(false)
    override fun onStopped() = mark(false)
    override fun onError(error: String?) = mark(false)
    private fun mark(playing: Boolean) {
        currentMessage?.isPlay = playing
        redraw()
    }
})
