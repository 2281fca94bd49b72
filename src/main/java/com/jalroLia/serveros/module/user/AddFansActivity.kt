/*
 * Sends a friend request to the user whose uid, nickname and avatar arrive as intent extras, along
 * with an editable greeting. initListeners reads the extras, loads the round avatar and fills in
 * the greeting from the cached user's nickname. The send button posts the trimmed text to
 * apply_friend/<uid>. A 200 code closes the screen; for any other code showNoticeDialog decides
 * first, and a toast of the server message appears only when it returns false.
 */
package com.jalroLia.serveros.module.user

import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import org.lorletix.cytrituu.R
import app.dialog.showNoticeDialog
import app.base.callback.ObjectCallback
import app.base.callback.ResponseMessages
import app.util.CacheHelper
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.jalroLia.serveros.core.BaseAct
import com.jalroLia.serveros.entity.BaseResData
import com.jalroLia.serveros.entity.user.ExtUserBean
import com.jalroLia.serveros.net.OkClientHelper
import com.jalroLia.serveros.widget.CustomRoundImageView
import okhttp3.FormBody

class AddFansActivity : BaseAct() {

    var uid: String? = null
    var nickname: String? = null
    var avatar: String? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_add_fans
    }

    override fun initListeners() {
        uid = intent.getStringExtra("uid")
        nickname = intent.getStringExtra("nickname")
        avatar = intent.getStringExtra("avatar")
        // Glide shows default_avatar while loading and on failure, including a null avatar extra,
        // and the later apply adds these options to the circle crop.
        Glide.with(applicationContext).asBitmap()
                .apply(RequestOptions().circleCrop())
                .load(avatar)
                .apply(RequestOptions().circleCrop().placeholder(R.mipmap.default_avatar).error(R.mipmap.default_avatar))
                .into(findViewById<CustomRoundImageView>(R.id.img_avatar))
        findViewById<TextView>(R.id.tv_nickname).text = nickname
        // Any exception while reading the cached user or building the text is swallowed, so the
        // greeting keeps its layout text.
        try {
            val cache = CacheHelper.getObject(this, "userCache", ExtUserBean::class.java)
            findViewById<EditText>(R.id.et_content).setText("你好，我是主播"+cache.nickname+"，通过一下")
        } catch (e: Exception) {
        }
    }

    override fun initData() {
        findViewById<RelativeLayout>(R.id.qs_back).setOnClickListener { onBackClick(it) }
        findViewById<TextView>(R.id.tv_send).setOnClickListener { onSendClick(it) }
    }

    override fun initViews() {
        setStatusBarDarkMode(true)
    }

    fun onBackClick(view: View) {
        finish()
    }

    fun onSendClick(view: View) {
        sendFriendRequest(0)
    }


    fun sendFriendRequest(type: Int) {
        // The uid extra is placed in the path exactly as it was received.
        val url = "apply_friend/$uid"
        // The greeting is trimmed before posting; a blank field is sent as an empty "msg".
        val fb = FormBody.Builder().add("msg", findViewById<EditText>(R.id.et_content).text.toString().trim())
        OkClientHelper.post(this, url, fb.build(), BaseResData::class.java, object : ObjectCallback {
            override fun onSuccess(o: Any?) {
                (o as BaseResData).let {
                    if (it.code == 200) {
                        showToast("好友请求发送成功")
                        finish()
                    } else {
                        // A true result means the dialog handled this code, so the generic server
                        // message is not shown as well.
                        val pass = showNoticeDialog(this@AddFansActivity, it.code)
                        if (!pass) {
                            showToast(o.msg)
                        }
                    }
                }
            }

            override fun onError(o: Any?) {
                // onError only shows the text ResponseMessages derives from the result.
                showToast(ResponseMessages.getMessage(o))
            }
        })
    }

}
