/*
 * Shows the settings screen for a one-to-one chat: a member grid, toggles for do-not-disturb,
 * pinning, auto-clean and follow, plus clearing and searching the chat history. initData sets the
 * toggles from preferences and the local database, builds the grid from the friend and an "add"
 * tile, then calls request(1) to refresh the friend from the server. The key "friend" + friendUid
 * ties the preferences, database rows, search screen and EventBus events to this chat.
 * initListeners uses the adapter created in initData, and updateTopStatus uses the context field
 * set in initViews.
 */
package com.jalroLia.serveros.module.chat

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import org.lorletix.cytrituu.R
import app.base.callback.ObjectCallback
import app.base.callback.ResponseMessages
import app.dialog.MessageDialog
import app.event.ChatMessage
import app.event.ConfigItem
import app.event.GroupEvent
import app.util.PrefsUtil
import app.score.adapter.BaseItemAdapter
import app.score.adapter.BaseViewHolder
import app.chat.util.ChatMsgUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.mob.pushsdk.MobPush
import com.jalroLia.serveros.core.App
import com.jalroLia.serveros.core.BaseAct
import com.jalroLia.serveros.db.DbDao
import com.jalroLia.serveros.entity.BaseResData
import com.jalroLia.serveros.entity.user.ExtUserBean
import com.jalroLia.serveros.entity.user.UserInfoData
import com.jalroLia.serveros.module.chat.group.SearchChatHistoryActivity
import com.jalroLia.serveros.module.chat.newFriends.SelectFriendsActivity
import com.jalroLia.serveros.module.contact.UserDetailsActivity
import com.jalroLia.serveros.net.OkClientHelper
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import kotlinx.android.synthetic.main.activity_p2p_details.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.FormBody
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class P2PDetailsActivity : BaseAct() {
    /**
     * Read from the "uid" intent extra and null if that extra is absent; several calls below force
     * it non-null with !!.
     */
    private var friendUid: String? = null
    private lateinit var context: Context
    /**
     * The "add" tile is always the last entry; when a friend entry exists it sits at index 0,
     * which request(1) relies on.
     */
    private val mData by lazy { arrayListOf<ExtUserBean>() }
    private lateinit var adapter: BaseItemAdapter<ExtUserBean>

    override fun getLayoutId(): Int {
        return R.layout.activity_p2p_details
    }

    override fun initData() {
        instance = this
        friendUid = intent.getStringExtra("uid")
        var isExist = false
        // Any exception while reading the preference leaves auto-clean shown as off.
        try {
            // The preference holds comma-joined chat keys, for example ",friend42,friend7", and
            // this checks for this chat's key by substring.
            val autoClean = PrefsUtil.getString(this, "devautoCleanArrays" + App.uid, "")
            isExist = autoClean.contains("friend$friendUid")
        } catch (e: Exception) {
        }
        toggleAutoClean.isSelected = isExist
        val relationTable =
            DbDao.getOrCreate(applicationContext).getChatRelation("friend$friendUid")
        // Relation flags are stored as integers, where 1 means on and any other value means off.
        if (relationTable != null) {
            isDisturb.isSelected = relationTable.isDisturb == 1
            filterPersonT.isSelected = relationTable.isTop == 1
        }

        var user = DbDao.getOrCreate(applicationContext).getUserTableByUid(friendUid)
        if (user != null) {
            mData.add(ExtUserBean().apply {
                this.avatar = user.avatar
                // A non-empty remark takes precedence over the original name.
                this.nickname =
                    if (TextUtils.isEmpty(user.remark)) user.originalName else user.remark
                this.uid = user.uid
            })
        }
        // The state "add" is the marker that both convert and the item click listener branch on.
        mData.add(ExtUserBean().apply {
            this.nickname = ""
            this.isGroupMenu = true
            this.resource = R.drawable.ic_add_friend
            this.state = "add"
        })
        adapter =
            object : BaseItemAdapter<ExtUserBean>(this, R.layout.item_chat_member, mData) {
                override fun convert(baseViewHolder: BaseViewHolder?, dataBean: ExtUserBean?) {
                    // The add tile shows its drawable and a blank nickname, while friend tiles
                    // load a circle-cropped avatar through rewriteCdnUrl and show a placeholder
                    // until it loads.
                    if ("add" == dataBean!!.state) {
                        baseViewHolder!!.getTextView(R.id.nick).text = ""
                        baseViewHolder.getImageView(R.id.iv).setImageResource(dataBean.resource)
                    } else {
                        baseViewHolder!!.getTextView(R.id.nick).text = dataBean.nickname
                        Glide.with(this@P2PDetailsActivity)
                            .load(ChatMsgUtils.rewriteCdnUrl(dataBean.avatar))
                            .apply(RequestOptions.bitmapTransform(CircleCrop())
                                .placeholder(R.drawable.default_error)
                            ).into(baseViewHolder.getImageView(R.id.iv))
                    }
                }
            }
        rvUser.adapter = adapter
        request(1)
    }

    override fun initListeners() {
        back.setOnClickListener { v ->
            finish()
        }
        // The add tile opens SelectFriendsActivity and any other tile opens UserDetailsActivity;
        // both receive friendUid.
        adapter.setOnItemClickListener { paramView, position ->
            if ("add" == mData[position].state) {
                startActivity<SelectFriendsActivity>("uid" to friendUid)
            } else {
                startActivity<UserDetailsActivity>("uid" to friendUid)
            }
        }
        // The switch is not flipped here; request(0) flips it only after the server returns 200.
        isDisturb.setOnClickListener { v ->
            request(0)
        }
        // Pinning flips the switch at once and posts ChatMessage(9, uid), with no server call;
        // nothing happens when friendUid is null.
        filterPersonT.setOnClickListener { v ->
            if (null != friendUid) {
                filterPersonT.isSelected = !filterPersonT.isSelected
                EventBus.getDefault().post(ChatMessage(9, friendUid!!))
            }
        }
        layoutDelChat.setOnClickListener { v ->
            MessageDialog(this).setClickListener { v -> clearChat(v) }.show()
        }
        layoutHistorySearch.setOnClickListener {
            // Request code 0 is the code that onActivityResult forwards to this screen's caller.
            startActivityForResult<SearchChatHistoryActivity>(0, "id" to "friend$friendUid")
        }
        // Flips the switch, then appends or removes ",friend<uid>" in the stored string; for
        // example "" becomes ",friend42" when turned on, and turning it off again restores "".
        toggleAutoClean.setOnClickListener { v ->
            toggleAutoClean.isSelected = !v.isSelected
            if (v.isSelected) {
                PrefsUtil.putString(this@P2PDetailsActivity,"devautoCleanArrays" + App.uid, PrefsUtil.getString(this@P2PDetailsActivity,"devautoCleanArrays" + App.uid, "") + ",friend$friendUid")
            } else {
                PrefsUtil.putString(this@P2PDetailsActivity,"devautoCleanArrays" + App.uid, PrefsUtil.getString(this@P2PDetailsActivity,"devautoCleanArrays" + App.uid, "").replace(",friend$friendUid", ""))
            }
        }
        tob.setOnClickListener { v ->
            toggleFollow()
        }
    }

    /**
     * Deletes the locally stored messages for this chat, posts GroupEvent(1, uid, "friend"), then
     * passes a JSON array whose id is inserted unquoted, so uid 42 gives [{"type":1,"id":42}].
     */
    fun clearChat(v: View?) {
        DbDao.getOrCreate(applicationContext).deleteMsgsByKey("friend$friendUid");
        showToast("清除成功")
        EventBus.getDefault().post(GroupEvent(1, friendUid, "friend"))
        applicationContext.deleteMultiChats(
            "[{\"type\":1,\"id\":$friendUid}]"
        )
    }

    /**
     * Sends the opposite of the current follow state, so a selected button sends is_focused "0".
     * Progress is hidden on both error and success.
     */
    private fun toggleFollow() {
        multipleLayout.showProgress()
        var builder = FormBody.Builder()
            .add("f_uid", friendUid.toString())
            .add("is_focused", if (tob.isSelected) "0" else "1")
        val frmData = builder.build()
        OkClientHelper.post(
            this,
            "friends/focused",
            frmData,
            BaseResData::class.java,
            object : ObjectCallback {
                override fun onError(resultData: Any?) {
                    this@P2PDetailsActivity.showToast(
                        ResponseMessages.getMessage(
                            resultData
                        )
                    )
                    multipleLayout.showContent()
                }

                override fun onSuccess(resultData: Any?) {
                    multipleLayout.showContent()
                    val result = resultData as BaseResData
                    // The ConfigItem carries the new value, computed before the button flips, and
                    // the tag uid + ":1".
                    if (result.code == 200) {
                        EventBus.getDefault().post(
                            ConfigItem(
                                "favorite",
                                if (!tob.isSelected) 1 else 0,
                                false,
                                null,
                                null,
                                null,
                                friendUid + ":1"
                            )
                        )
                        tob.isSelected = !tob.isSelected
                    } else {
                        this@P2PDetailsActivity.showToast(result.msg)
                    }
                }
            }
        )
    }

    /**
     * Type 0 toggles do-not-disturb on the server, type 1 loads the friend's info, and any other
     * value does nothing.
     */
    fun request(type: Int) {
        if (type == 0) {
            multipleLayout.showProgress()
            var builder = FormBody.Builder().add("type", "1")
            val formBody = builder
                .add("id", friendUid!!)
                .build()
            OkClientHelper.post(this, "disturb_chat", formBody, BaseResData::class.java, object : ObjectCallback {
                    override fun onError(resultData: Any?) {
                        multipleLayout.showContent()
                    }

                    override fun onSuccess(resultData: Any?) {
                        multipleLayout.showContent()
                        val result = resultData as BaseResData
                        if (result.code == 200) {
                            // The new value is computed before the switch changes, so the IO work
                            // and the UI agree on it.
                            val newItem = !isDisturb.isSelected
                            // The database and push-tag work runs off the main thread; the switch
                            // itself is updated on the callback's thread.
                            lifecycleScope.launch(Dispatchers.IO) {
                                updateTopStatus(if (newItem) 1 else 0)
                            }
                            isDisturb.isSelected = newItem
                        } else {
                            showToast(result.msg)
                        }
                    }
                })
        } else if (type == 1) {
            OkClientHelper.get(this, "get_friend_info/$friendUid",
                UserInfoData::class.java,
                object : ObjectCallback {
                    override fun onError(resultData: Any?) {

                        // A failed load replaces the content with the empty state.
                        multipleLayout.showEmpty()
                    }

                    @SuppressLint("NotifyDataSetChanged")
                    override fun onSuccess(resultData: Any?) {
                        var result = resultData as UserInfoData
                        if (result.code == 200) {

                            // If only the add tile is present because no local user row existed,
                            // the server user is inserted at index 0.
                            if (mData.size == 1) {
                                mData.add(0, result.data)
                            }
                            // result.data is the same object that may have just been inserted, so
                            // the remark also becomes the nickname shown in the grid.
                            if (!TextUtils.isEmpty(result.data.remark)) {
                                result.data.nickname = result.data.remark
                            }
                            // Writes user_remark and avatar back to the local user row, passing
                            // null for the remaining argument.
                            DbDao.getOrCreate(applicationContext).updateUser(result.data.uid, result.data.user_remark,null, result.data.avatar)
                            // When a friend entry exists, only its avatar is refreshed from the
                            // server.
                            if(mData.size>1) {
                                mData[0].avatar = result.data.avatar
                            }
                            tob.isSelected = result.data.is_focused == 1
                            adapter.notifyDataSetChanged()
                        }
                        multipleLayout.showContent()
                    }
                })
        }
    }


    /**
     * Runs on Dispatchers.IO and receives the new do-not-disturb value as top. For a relation with
     * role 5, a value of 1 deletes the per-friend push tag and any other value adds it. The
     * relation is then rewritten with its stored is_top and topTime and the new value; if no
     * relation exists, a row is written with 0, top, 0. ChatMessage(8, uid) is posted afterwards.
     */
    private fun updateTopStatus(top: Int) {
        val relation = DbDao.getOrCreate(context).getRecent("friend$friendUid")
        if (null != relation) {
            if(relation.role==5){
                if (top != 1) {
                    MobPush.addTags(arrayOf("mpush_dev_tag_$friendUid"))
                } else {
                    MobPush.deleteTags(arrayOf("mpush_dev_tag_$friendUid"))
                }
            }
            DbDao.getOrCreate(context)
                .updateChatRelation(
                    "friend$friendUid",
                    relation.is_top,
                    top,
                    relation.topTime
                )
        } else {
            DbDao.getOrCreate(context)
                .updateChatRelation("friend$friendUid", 0, top, 0)
        }
        EventBus.getDefault().post(ChatMessage(8, friendUid!!))
    }

    override fun initViews() {
        context = this@P2PDetailsActivity
        setStatusBarDarkMode(true)
        // The member grid uses five columns.
        rvUser.layoutManager = GridLayoutManager(this, 5)
    }

    public override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result with data from the history search (request 0) is passed on to
        // this screen's caller, and then this screen closes.
        if (resultCode == RESULT_OK) {
            if (requestCode == 0 && data != null) {
                setResult(RESULT_OK, data)
                finish()
            }
        }
    }

    public override fun onDestroy() {
        super.onDestroy()
        // After destroy, getActivity returns null.
        instance = null
    }

    companion object {
        /**
         * Holds the screen currently shown; initData sets it and onDestroy clears it.
         */
        @SuppressLint("StaticFieldLeak")
        private var instance: P2PDetailsActivity? = null

        fun getActivity(): P2PDetailsActivity? {
            return instance
        }
    }
}
