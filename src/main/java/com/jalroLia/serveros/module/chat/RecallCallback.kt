package com.jalroLia.serveros.module.chat

import app.base.callback.ObjectCallback
import com.jalroLia.serveros.db.DbDao
import com.jalroLia.serveros.entity.BaseResData
import com.jalroLia.serveros.entity.msg.MsgBean

/**
 * 撤回消息回调
 */
class RecallCallback(private val bean: MsgBean, private val activity: P2PActivity) : ObjectCallback {

    override fun onSuccess(o: Any?) {
        // Any result that is not BaseResData throws ClassCastException here.
        val data = o as BaseResData
        if (data.code != 200) {
            activity.showToast(data.msg)
        } else {
            // Rewrites the shown bean in place as a notice, saved so it stays withdrawn after a reload.
            bean.content_type = "notice"
            bean.sub_type = "notice"
            bean.content = "此消息已撤回"
            DbDao.getInstance(activity.applicationContext).updateMsg(bean)
            activity.refreshRecent(bean.key)
            val adapter = activity.adapter
            adapter.notifyDataSetChanged()
        }
    }

    override fun onError(o: Any?) {

    }
}
