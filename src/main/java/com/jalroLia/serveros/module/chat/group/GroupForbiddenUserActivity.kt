/*
 * Shows a group's muted members and lets the user lift a mute. The group id comes from the "gid"
 * extra. initListeners builds the adapter over mData, then requests "get_forbidden_users/<gid>". A
 * successful reply appends the returned users to mData and switches the TransLayout to content or
 * empty; a failed request shows offline only when there is no network. Each row's cancel button
 * opens a confirm dialog that calls forbidUser, and a 200 result removes that row from the list.
 */
package com.jalroLia.serveros.module.chat.group

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.ColorRes
import app.base.DrawableIds
import app.base.LayoutIds
import app.base.StringIds
import app.base.ViewIds
import app.base.callback.ObjectCallback
import app.base.callback.ResponseMessages
import app.chat.util.ChatMsgUtils
import app.dialog.MessageDialog2
import app.score.adapter.BaseItemAdapter
import app.score.adapter.BaseViewHolder
import app.util.CommonUtils
import com.jalroLia.serveros.core.BaseAct
import com.jalroLia.serveros.entity.user.ExtUserBean
import com.jalroLia.serveros.entity.user.ForbiddenListData
import com.jalroLia.serveros.module.chat.forbidUser
import com.jalroLia.serveros.net.OkClientHelper
import com.jalroLia.serveros.widget.TransLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class GroupForbiddenUserActivity : BaseAct() {

    private var groupId: String? = null
    /**
     * Assigned in initListeners before the first load, and both network callbacks use it
     * afterwards.
     */
    private lateinit var adapter: BaseItemAdapter<ExtUserBean>
    /**
     * The one list shared by the adapter, the load callback and cancelForbidden; getForbiddenList
     * returns this same object, so changes appear after notifyDataSetChanged.
     */
    private val mData by lazy { ArrayList<ExtUserBean>() }

    override fun getLayoutId(): Int {
        return LayoutIds.activity_group_forbidden_user
    }

    override fun initListeners() {
        groupId = intent.getStringExtra("gid")

        // The adapter is handed getForbiddenList(), which is mData itself.
        adapter = object : BaseItemAdapter<ExtUserBean>(this, LayoutIds.item_forbidden_user, getForbiddenList()) {
            override fun convert(holder: BaseViewHolder?, item: ExtUserBean?) {
                // Loads the avatar as a circle-cropped bitmap, with the default avatar as both
                // placeholder and error image.
                Glide.with(this@GroupForbiddenUserActivity)
                    .asBitmap()
                    .load(ChatMsgUtils.rewriteCdnUrl(item!!.avatar))
                    .apply(RequestOptions().circleCrop().placeholder(DrawableIds.ic_default_avatar).error(DrawableIds.ic_default_avatar))
                    .into(holder!!.getImageView(ViewIds.ivAvatar))

                // Set on every bind so a reused row always shows its cancel button.
                holder.getView(ViewIds.tvCancelForbidden).visibility = View.VISIBLE

                holder.getTextView(ViewIds.tvNickname)
                    .text = item.nickname

                holder
                    .getView(ViewIds.tvCancelForbidden)
                    .setOnClickListener { showUnforbidDialog(item, it) }
            }

            private fun showUnforbidDialog(item: ExtUserBean, view: View) {
                // Confirming the dialog runs confirmUnforbid for the row's item.
                MessageDialog2(this@GroupForbiddenUserActivity)
                    .setContent(
                        getString(StringIds.string_confirm_unForbidden),
                        getString(StringIds.string_confirm)
                    )
                    .setClickListener(View.OnClickListener {
                        confirmUnforbid(item, it)
                    })
                    .show()
            }

            private fun confirmUnforbid(item: ExtUserBean, view: View) {
                cancelForbidden(item)
            }
        }

        findViewById<RecyclerView>(ViewIds.recyclerView).adapter = adapter
        loadForbiddenUsers(0)
    }

    override fun initData() {
        findViewById<ImageView>(ViewIds.ivBack).setOnClickListener { onBackClick(it) }
        findViewById<TransLayout>(ViewIds.stateLayout).findViewById<View>(ViewIds.tvRetry)
            .setOnClickListener { onRetryClick(it) }
    }

    override fun initViews() {
        setStatusBarDarkMode(true)
        findViewById<RecyclerView>(ViewIds.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<ConstraintLayout>(ViewIds.clRoot)
            .setBackgroundColor(ContextCompat.getColor(this, ColorRes.page_background))
    }

    private fun onBackClick(view: View) {
        finish()
    }

    /**
     * Retry repeats the same request, and its results are appended to whatever mData already
     * holds.
     */
    private fun onRetryClick(view: View) {
        loadForbiddenUsers(0)
    }

    @SuppressLint("SetTextI18n")
    private fun loadForbiddenUsers(i: Int) {
        OkClientHelper.get(
            this,
            "get_forbidden_users/$groupId",
            ForbiddenListData::class.java,
            object : ObjectCallback {
                override fun onError(o: Any?) {
                    showToast(ResponseMessages.messageOf(o))
                    // Any other failure leaves the current state unchanged and shows only the
                    // toast.
                    if (!CommonUtils.isNetworkAvailable(this@GroupForbiddenUserActivity)) {
                        findViewById<TransLayout>(ViewIds.stateLayout).showOffline()
                    }
                }

                override fun onSuccess(o: Any?) {
                    val bean = o as ForbiddenListData
                    if (bean.code == 200) {
                        val remote = bean.data
                        if (remote != null) {
                            // The returned users are appended; the list is not cleared first.
                            getForbiddenList().addAll(remote.list)
                            adapter.notifyDataSetChanged()
                        }
                    } else {
                        showToast(bean.msg)
                    }
                    // Runs after 200 and non-200 replies alike, so a failed first load with
                    // nothing cached shows the empty page.
                    if (getForbiddenList().isEmpty()) {
                        findViewById<TransLayout>(ViewIds.stateLayout).showEmpty()
                    } else {
                        findViewById<TransLayout>(ViewIds.stateLayout).showContent()
                    }
                }
            }
        )
    }

    private fun cancelForbidden(item: ExtUserBean) {
        // The loading state covers the forbidUser call; the callback always switches back to
        // content.
        findViewById<TransLayout>(ViewIds.stateLayout).showLoading()
        forbidUser(
            groupId!!,
            item.uid,
            0
        ) { msg, i ->
            findViewById<TransLayout>(ViewIds.stateLayout).showContent()
            // The message is shown whatever the result; only a 200 code changes the list.
            showToast(msg)
            if (i == 200) {
                // Removes the exact item bound to the clicked row.
                getForbiddenList().remove(item)
                adapter.notifyDataSetChanged()
                // Removing the last muted member switches to the empty page.
                if (getForbiddenList().isEmpty()) {
                    findViewById<TransLayout>(ViewIds.stateLayout).showEmpty()
                }
            }
        }
    }

    private fun getForbiddenList(): ArrayList<ExtUserBean> {
        return mData
    }
}
