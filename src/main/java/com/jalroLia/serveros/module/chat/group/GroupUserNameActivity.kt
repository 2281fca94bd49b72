/*
 * Edits the current user's remark for one group and saves it to the server, then mirrors the
 * change locally. The group id and the current name come in as intent extras, read in
 * initListeners. Tapping save shows the progress state and calls saveRemark, which posts the
 * trimmed text. On a 200 response, the remark is written into the cached group details record and
 * passed to updateFromNameAsync with the current user's id and the group id. It is then broadcast
 * as a GroupNote on the EventBus before the screen closes.
 */
package com.jalroLia.serveros.module.chat.group

import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.base.LayoutIds
import app.base.ViewIds
import app.base.callback.ObjectCallback
import app.event.GroupNote
import com.jalroLia.serveros.core.App
import com.jalroLia.serveros.core.BaseAct
import com.jalroLia.serveros.db.DbDao
import com.jalroLia.serveros.entity.BaseResData
import com.jalroLia.serveros.net.OkClientHelper
import com.jalroLia.serveros.widget.MultipleLayout
import okhttp3.FormBody
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus

/**
 * 群里备注
 *
 */
class GroupUserNameActivity : BaseAct() {

    /**
     * Group id from the "gid" extra: it is sent as a form field and is the key for every local
     * update after a successful save.
     */
    private var gid: String? = null

    override fun getLayoutId(): Int {
        return LayoutIds.activity_group_user_name
    }

    override fun initViews() {}

    override fun initListeners() {
        gid = intent.getStringExtra("gid")

        // 设置用户原始昵称
        val nickName = intent.getStringExtra("name")
        if (nickName != null) {
            try {
                if (nickName.isNotEmpty()) {
                    findViewById<EditText>(ViewIds.et_remark).setText(nickName)
                    // Puts the cursor after the prefilled text, so a 5-character name leaves it at
                    // index 5 and typing appends rather than inserting at the start.
                    findViewById<EditText>(ViewIds.et_remark).setSelection(nickName.length)
                }
            } catch (e: Exception) { }
        }
    }

    override fun initData() {
        findViewById<ImageView>(ViewIds.iv_back).setOnClickListener { finish() }

        // The progress state shown here is switched back to content in both the error and success
        // callbacks of saveRemark.
        findViewById<TextView>(ViewIds.tv_save).setOnClickListener {
            findViewById<MultipleLayout>(ViewIds.state_layout).showProgress()
            saveRemark()
        }
    }

    private fun saveRemark() {
        // Surrounding whitespace is dropped, so "  Bob " is sent as "Bob", and a blank field is
        // sent as an empty remark.
        val remark = findViewById<EditText>(ViewIds.et_remark).text.toString().trim()
        val body: FormBody = FormBody.Builder()
            .add("gid", gid.toString())
            .add("user_remark", remark)
            .build()
        OkClientHelper.post(this, "remark_group", body, BaseResData::class.java, object : ObjectCallback {
            override fun onError(obj: Any?) {
                findViewById<MultipleLayout>(ViewIds.state_layout).showContent()
            }

            override fun onSuccess(obj: Any?) {
                val resData = obj as BaseResData
                findViewById<MultipleLayout>(ViewIds.state_layout).showContent()
                // Only code 200 counts as success; any other code leaves local data unchanged,
                // shows the server's msg and keeps the screen open.
                if (resData.code == 200) {
                    showToast("设置成功")
                    // The cached record is changed only if one already exists for this gid; when
                    // none is found, the name update and the event below still run.
                    val groupDetailsBean = DbDao.getOrCreate(applicationContext).getGroupDetailsByGid(gid!!)
                    if (groupDetailsBean != null) {
                        groupDetailsBean.user_remark = findViewById<EditText>(ViewIds.et_remark).text.toString().trim()
                        DbDao.getOrCreate(applicationContext).updateGroupDetails(groupDetailsBean)
                    }
                    DbDao.getOrCreate(applicationContext).updateFromNameAsync(App.uid!!, gid!!, findViewById<EditText>(ViewIds.et_remark).text.toString().trim())
                    EventBus.getDefault().post(GroupNote(gid!!, findViewById<EditText>(ViewIds.et_remark).text.toString().trim()))
                    finish()
                } else {
                    showToast(resData.msg)
                }
            }
        })
    }
}
