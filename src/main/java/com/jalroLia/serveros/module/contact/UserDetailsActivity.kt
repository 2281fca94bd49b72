/*
 * Shows one user's profile and offers the actions that fit how the user is related to the viewer.
 * Extras decide what shows at first; after get_friend_info answers, showUser sets the friend-only
 * rows and the add button from is_friend and the group extras. All network calls go through
 * callback, which sends both success and failure to one lambda that checks the result's type and
 * code. Tag changes come back from FriendTagAct through onActivityResult with request code 1.
 * Answering a friend request posts a ChatMessage on EventBus and, after an accept, reloads the
 * profile.
 */
package com.jalroLia.serveros.module.contact

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.base.callback.ObjectCallback
import app.base.callback.ResponseMessages
import app.event.ChatMessage
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.jalroLia.serveros.core.App
import com.jalroLia.serveros.core.BaseAct
import com.jalroLia.serveros.entity.BaseResData
import com.jalroLia.serveros.entity.user.ExtUserBean
import com.jalroLia.serveros.entity.user.UserInfoData
import com.jalroLia.serveros.module.chat.P2PActivity
import com.jalroLia.serveros.module.contact.tags.FriendTagAct
import com.jalroLia.serveros.net.OkClientHelper
import com.jalroLia.serveros.widget.ViewUserDetails
import okhttp3.FormBody
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.lorletix.cytrituu.R

/**
 * 用户资料页: extras "uid" (always); "isFromBlacklist"; group context "gid", "isManager",
 * "isAdmin", "isAllowAdd"; "type" (1 found by search, 2 friend request) with "nid", "msg" and
 * "isFromFriendApply". Loads get_friend_info/{uid}; a friend can be messaged and tagged (FriendTagAct), anyone else can be
 * sent a friend request (RequestNewFriendActivity) unless the group forbids adding members; a pending
 * request (type 2 with a nid) is accepted or refused here (apply_agree_friend/{nid}, apply_refuse_friend/{nid}).
 */
class UserDetailsActivity : BaseAct() {

    companion object {
        @JvmStatic
        var instance: UserDetailsActivity? = null
    }

    private var uid: String = ""
    /**
     * Null until get_friend_info succeeds; displayName reads it.
     */
    private var user: ExtUserBean? = null
    /** The friend's tag ids, comma-joined, as get_friend_info gave them or FriendTagAct last returned them. */
    private var tags = ""

    override fun getLayoutId(): Int = R.layout.activity_user_details

    /**
     * uid must be set before initViews, which shows it and loads it.
     */
    override fun initData() {
        instance = this
        uid = intent.getStringExtra("uid") ?: ""
    }

    override fun initViews() {
        setStatusBarDarkMode(true)
        findViewById<TextView>(R.id.tvAccount).text = "ID: $uid"
        val msg = intent.getStringExtra("msg")
        findViewById<ViewUserDetails>(R.id.msg).apply {
            // The request message shows only when the page comes from a friend request that
            // carries a non-empty message.
            visibility = if (intent.getBooleanExtra("isFromFriendApply", false) && !msg.isNullOrEmpty()) View.VISIBLE else View.GONE
            second = msg ?: ""
        }
        // Both actions stay hidden until showUser decides which of them applies.
        findViewById<View>(R.id.tvSend).visibility = View.GONE
        findViewById<View>(R.id.btnAction).visibility = View.GONE
        // The agree and refuse buttons need type 2 and a non-empty nid. They are set before
        // loadUser, and showUser reads the agree button when it decides on the add button.
        showApplyButtons(intent.getIntExtra("type", 0) == 2 && !intent.getStringExtra("nid").isNullOrEmpty())
        loadUser()
    }

    override fun initListeners() {
        findViewById<View>(R.id.ivBack).setOnClickListener { finish() }
        findViewById<View>(R.id.tvSend).setOnClickListener {
            // Any open chat is finished first, so only the new chat stays open.
            P2PActivity.instance?.finish()
            startActivity<P2PActivity>("uid" to uid, "name" to displayName())
            finish()
        }
        findViewById<View>(R.id.btnAction).setOnClickListener {
            startActivity<RequestNewFriendActivity>("uid" to uid)
        }
        // Request code 1 is the one that onActivityResult checks; the current tag ids go along.
        findViewById<View>(R.id.tag).setOnClickListener { startActivityForResult<FriendTagAct>(1, "uid" to uid, "tags" to tags) }
        findViewById<View>(R.id.btn_agree).setOnClickListener { answerApply("agree", 6) }
        findViewById<View>(R.id.btn_refuse).setOnClickListener { answerApply("refuse", 5) }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The identity check keeps a newer instance in place when an older one is destroyed later.
        if (instance === this) instance = null
    }

    /**
     * A non-empty remark wins over the nickname; null before the user loads.
     */
    private fun displayName(): String? =
        user?.let { if (it.remark.isNullOrEmpty()) it.nickname else it.remark }

    /** OkClientHelper hands the parsed body to one side and failures to the other: both are read. */
    private fun callback(action: (Any?) -> Unit) = object : ObjectCallback {
        override fun onError(fromJson: Any?) = action(fromJson)
        override fun onSuccess(text: Any?) = action(text)
    }

    private fun loadUser() {
        OkClientHelper.get(this, "get_friend_info/$uid", UserInfoData::class.java, callback { result ->
            if (result is UserInfoData && result.code == 200 && result.data != null) {
                // Only code 200 with data is shown; any other answer becomes a toast.
                showUser(result.data)
            } else {
                // Uses the server's msg when the result is a BaseResData, else ResponseMessages'
                // text for the failure value.
                showToast(if (result is BaseResData) result.msg else ResponseMessages.getMessage(result))
            }
        })
    }

    private fun showUser(bean: ExtUserBean) {
        user = bean
        findViewById<TextView>(R.id.tvNickname).text = displayName()
        Glide.with(this).load(bean.avatar)
            .apply(RequestOptions().circleCrop().placeholder(R.mipmap.ic_default_avatar).error(R.mipmap.ic_default_avatar))
            .into(findViewById<ImageView>(R.id.ivAvatar))
        findViewById<ViewUserDetails>(R.id.nicknameItem).second = bean.nickname ?: ""
        findViewById<ViewUserDetails>(R.id.signItem).second = bean.sign ?: ""
        // Tag ids joined with commas, the form FriendTagAct receives: ids "3" and "7" give "3,7".
        // Titles below join with "、".
        tags = bean.tags.orEmpty().joinToString(",") { it.id }
        findViewById<ViewUserDetails>(R.id.tag).second = bean.tags.orEmpty().joinToString("、") { it.title }
        findViewById<ViewUserDetails>(R.id.channel).apply {
            visibility = if (bean.from_channel.isNullOrEmpty()) View.GONE else View.VISIBLE
            second = bean.from_channel?.uppercase() ?: ""
        }
        // The viewer's own profile hides the send, tag and add actions.
        val self = uid == App.uid
        // In a group that forbids adding members as friends, only its managers may still do so.
        val mayAdd = intent.getBooleanExtra("isAllowAdd", true) || intent.getBooleanExtra("isManager", false)
        // The tag row shares the send button's visibility, so only friends other than the viewer
        // can be tagged.
        findViewById<View>(R.id.tvSend).visibility = if (bean.isIs_friend && !self) View.VISIBLE else View.GONE
        findViewById<View>(R.id.tag).visibility = findViewById<View>(R.id.tvSend).visibility
        // Add shows only for a non-friend other than the viewer, when adding is allowed, when the
        // page is not from the blacklist, and when no request is waiting to be answered here.
        findViewById<View>(R.id.btnAction).visibility =
            if (!bean.isIs_friend && !self && mayAdd && !intent.getBooleanExtra("isFromBlacklist", false)
                && findViewById<View>(R.id.btn_agree).visibility != View.VISIBLE) View.VISIBLE else View.GONE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both extras fall back to empty, so a result without them clears the tags and the tag
        // title.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            tags = data.getStringExtra("tags").orEmpty()
            findViewById<ViewUserDetails>(R.id.tag).second = data.getStringExtra("tagTitle").orEmpty()
        }
    }

    private fun showApplyButtons(show: Boolean) {
        findViewById<View>(R.id.btn_agree).visibility = if (show) View.VISIBLE else View.GONE
        findViewById<View>(R.id.btn_refuse).visibility = if (show) View.VISIBLE else View.GONE
    }

    /** Accepts or refuses the pending request "nid"; NewNotifyActivity marks its row by ChatMessage 6 (agreed) or 5 (refused). */
    private fun answerApply(operation: String, type: Int) {
        // The nid goes in the path with an empty form body, so the request fails when nid is
        // missing.
        OkClientHelper.post(this, "apply_${operation}_friend/${intent.getStringExtra("nid")}", FormBody.Builder().build(),
            BaseResData::class.java, callback { result ->
                if (result !is BaseResData) {
                    showToast(ResponseMessages.getMessage(result))
                } else if (result.code == 200) {
                    // The buttons are hidden only after a 200 answer, so a failed attempt can be
                    // tried again.
                    showApplyButtons(false)
                    EventBus.getDefault().post(ChatMessage(type, uid))
                    // After an accept the profile is reloaded, so is_friend now shows the send and
                    // tag actions.
                    if (operation == "agree") loadUser()
                } else {
                    showToast(result.msg)
                }
            })
    }
}
