package com.jalroLia.serveros.module.chat

import android.text.Html
import android.view.View
import android.widget.TextView
import app.dialog.ConfirmDialog2
import app.dialog.SingleButtonDialog
import app.event.RecentChatHolder
import app.util.PrefsUtil
import com.jalroLia.serveros.core.BaseAct
import com.jalroLia.serveros.db.DbDao
import com.jalroLia.serveros.entity.msg.MsgBean
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import org.lorletix.cytrituu.R

/**
 * Select mode (多选) of a chat screen, as SearchChatListActivity's: the bar (ll_bottom_bar of
 * layout_chat_input) replaces the input; 转发 hands the ticked messages' mids to ForwardActivity as
 * "forwards", 删除 (after confirming) removes them from [msgs] and the store; 取消 and both actions
 * call [exit], which leaves select mode.
 */
fun BaseAct.bindSelectBar(msgs: MutableList<MsgBean>, exit: () -> Unit) {
    findViewById<View>(R.id.tv_cancel).setOnClickListener { exit() }
    findViewById<View>(R.id.multi_forward_btn).setOnClickListener {
        if (it.alpha == 1f) {
            startActivity<ForwardActivity>("forwards" to msgs.filter { m -> m.isChecked }.joinToString(",") { m -> m.mid })
            exit()
        }
    }
    findViewById<View>(R.id.multi_delete_btn).setOnClickListener {
        if (it.alpha == 1f) ConfirmDialog2(this).setContent("是否确认删除？", getString(R.string.dialog_confirm)).setOnConfirmListener {
            val selected = msgs.filter { m -> m.isChecked }.toMutableList()
            msgs.removeAll(selected)
            DbDao.getOrCreate(applicationContext).deleteMsgsInTx(selected)
            selected.firstOrNull()?.let { m -> refreshRecent(m.key) }
            exit()
        }.show()
    }
}

/** After a message of the chat [key] is withdrawn or deleted, its recent row shows the newest message left (insertRecent's merge). */
fun BaseAct.refreshRecent(key: String) {
    val dao = DbDao.getOrCreate(applicationContext)
    dao.getRecent(key)?.let { dao.insertRecent(key, it, true); EventBus.getDefault().post(RecentChatHolder(it)) }
}

/** Shows the select bar in place of the input (one message ticked, by the bubble), or the input back, clearing the ticks of [msgs]. */
fun BaseAct.showSelectBar(on: Boolean, msgs: List<MsgBean>) {
    if (!on) msgs.forEach { it.isChecked = false }
    findViewById<View>(R.id.ll_bottom_bar).visibility = if (on) View.VISIBLE else View.GONE
    findViewById<View>(R.id.ll_chat_input).visibility = if (on) View.GONE else View.VISIBLE
    if (on) findViewById<View>(R.id.flPanel).visibility = View.GONE
    showSelectCount(1)
}

/** The count hint, and forward and delete dimmed while nothing is ticked (as TeamChatAdapter writes them). */
fun BaseAct.showSelectCount(count: Int) {
    findViewById<TextView>(R.id.txt_select_count_hint).text = if (count == 0) "" else Html.fromHtml(getString(R.string.string_selected_msg_count, count), 0)
    findViewById<View>(R.id.multi_forward_btn).alpha = if (count == 0) 0.2f else 1f
    findViewById<View>(R.id.multi_delete_btn).alpha = if (count == 0) 0.2f else 1f
}

/**
 * A tap on a row in select mode (as TeamChatAdapter's): only the five forwardable types tick, at
 * most pref "forward_msg_count" (20) of them. Returns the new count.
 */
fun BaseAct.tickMsg(item: MsgBean, checkView: View, count: Int): Int {
    if (item.content_type !in SELECTABLE_TYPES) return count
    val max = PrefsUtil.getInt(applicationContext, "forward_msg_count", 20)
    if (count >= max && !item.isChecked) {
        SingleButtonDialog(this).setContent("最多可选择${max}条信息", getString(R.string.string_confirm)).show()
        return count
    }
    item.isChecked = !item.isChecked
    checkView.isSelected = item.isChecked
    return (if (item.isChecked) count + 1 else count - 1).also { showSelectCount(it) }
}

/** The content types that can be ticked and forwarded. */
val SELECTABLE_TYPES = listOf("file", "txt", "img", "voice", "video")
