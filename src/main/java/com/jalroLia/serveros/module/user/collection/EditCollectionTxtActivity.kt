/*
 * Edits the text of a saved collection message and saves it. The message arrives as a Parcelable
 * extra and fills the editor. A text watcher marks the save button selected only while the text
 * differs from the original, so saving is a no-op until something changes. A message with an empty
 * id is saved locally only. Otherwise the server edit must return 200 before the local database
 * update and the EventBus notice run. Back actions ask for confirmation before leaving.
 */
package com.jalroLia.serveros.module.user.collection

import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import org.lorletix.cytrituu.R
import app.base.callback.ObjectCallback
import app.base.callback.ResponseMessages
import com.jalroLia.serveros.core.BaseAct
import com.jalroLia.serveros.db.CollectionMsgBean
import com.jalroLia.serveros.db.DbDao
import app.dialog.ConfirmDialog2
import com.jalroLia.serveros.entity.BaseResData
import app.event.MsgContentInfo
import com.jalroLia.serveros.net.OkClientHelper
import kotlinx.android.synthetic.main.activity_edit_collection_txt.*
import okhttp3.FormBody
import org.greenrobot.eventbus.EventBus

class EditCollectionTxtActivity : BaseAct() {
    /**
     * The text at open time. Every edit is compared with it to decide whether saving is enabled.
     */
    private var originalContent: String?=null
    private var msgBean: CollectionMsgBean?=null
    override fun getLayoutId(): Int  = R.layout.activity_edit_collection_txt
    override fun initListeners() {
        msgBean=intent.getParcelableExtra("data")
        originalContent=msgBean?.content
        textContent.setText(originalContent)
        // Puts the cursor at the end. Requires the "data" extra with non-null content, because the
        // !! throws otherwise.
        textContent.setSelection(originalContent!!.length)
    }

    override fun initData() {
        textContent.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Works as a dirty flag: for original "abc", typing "abcd" selects it, and
                // deleting back to "abc" deselects it again.
                tvSave.isSelected=originalContent!=s!!.toString()
            }
        })
        tvSave.setOnClickListener {
            if (tvSave.isSelected){
                // A null or empty id means the message is stored locally only, so no server call
                // is made.
                if (msgBean?.id.isNullOrEmpty()){
                    saveEditedMessage()
                }else {
                    saveToServer(0)
                }
            }
        }
        ivBack.setOnClickListener {
            ConfirmDialog2(this@EditCollectionTxtActivity).setMessage("是否放弃编辑？").setOnConfirmListener {
                finish()
            }.show()
        }
    }


    private fun saveToServer(t:Int) {
        multipleLayout.showProgress()
        OkClientHelper.post(this@EditCollectionTxtActivity, "user/favorite/edit",
            FormBody.Builder().add("id", msgBean?.id.toString()).add(
                "content",textContent.text.toString()
            ).build(), BaseResData::class.java, object :
                ObjectCallback {
                // On failure the screen stays open with the edit intact, so the user can retry.
                override fun onError(msg: Any?) {
                    multipleLayout.showContent()
                    showToast(ResponseMessages.getMessage(msg))
                }

                override fun onSuccess(result: Any?) {
                    multipleLayout.showContent()
                    val data = result as BaseResData
                    if (data.code == 200) {
                        saveEditedMessage()
                    } else {
                        showToast(data.msg)
                    }
                }
            })
    }

    override fun initViews() {
        setStatusBarDarkMode(true)
    }
    private fun saveEditedMessage() {
        // Both the record and its nested bean get the new text, so either copy reads the edited
        // content.
        msgBean?.content=textContent.text.toString()
        msgBean?.bean?.content=textContent.text.toString()
        msgBean?.run {
            //更新到数据库
            DbDao.getInstance(applicationContext).updateCollection(this)
            // Type 1 with the message key lets subscribers replace that message's displayed text.
            EventBus.getDefault().post(MsgContentInfo(1, msgBean!!.key,textContent.text.toString()))
            showToast("保存成功")
        }
        // Runs even when msgBean is null, closing without saving.
        finish()
    }
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ConfirmDialog2(this).setMessage("是否放弃编辑？").setOnConfirmListener {
                finish()
            }.show()
            // Returning true consumes the back key, so only the dialog's confirm closes the
            // screen.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
