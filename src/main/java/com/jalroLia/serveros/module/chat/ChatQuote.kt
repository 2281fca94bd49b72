package com.jalroLia.serveros.module.chat

import android.app.Activity
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.jalroLia.serveros.entity.msg.MsgBean
import org.json.JSONObject
import org.lorletix.cytrituu.R

/** The quoted sender as the quote bar and the quote JSON name it. */
private fun quoteFrom(msg: MsgBean): String = msg.from_name_remark ?: msg.from_name ?: msg.nickname ?: ""

/**
 * Shows [bean] in the quote bar above the chat input (llReference/tvReference) and returns it;
 * only sent messages (msgStatus 0) can be quoted.
 */
fun Activity.showQuote(bean: MsgBean?): MsgBean? {
    if (bean == null) return null
    if (bean.msgStatus != 0) {
        Toast.makeText(this, "不支持未发送的消息", Toast.LENGTH_SHORT).show()
        return null
    }
    findViewById<TextView>(R.id.tvReference).text = quoteFrom(bean) + ":" + when (bean.content_type) {
        "img" -> "[图片]"
        "video" -> "[视频]"
        "voice" -> "[语音]${bean.remark}''"
        "file" -> "[${getString(R.string.file)}]"
        else -> bean.content
    }
    findViewById<View>(R.id.llReference).visibility = View.VISIBLE
    return bean
}

fun Activity.hideQuote() {
    findViewById<TextView>(R.id.tvReference).text = ""
    findViewById<View>(R.id.llReference).visibility = View.GONE
}

/** The quote a sent text carries: type, content, from and mid of the quoted message (read by bindQuote). */
fun quoteJson(msg: MsgBean): String = JSONObject().apply {
    put("type", msg.content_type)
    put("content", msg.content)
    put("from", quoteFrom(msg))
    put("mid", msg.mid)
    if ("voice" == msg.content_type) put("length", msg.remark)
    else if ("video" == msg.content_type) put("video_cover", msg.remark)
}.toString()
