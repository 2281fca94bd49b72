/*
 * Shows an anchor's profile, with a header filled from a detail request on every resume and a
 * two-page ViewPager for live and schedule views, under tab labels with a sliding indicator.
 * Following goes through performRequest(1). On success it flips the follow icon's selected state,
 * updates push tags and posts an event. That selected state is the follow flag read by the back
 * button, the back key and the next follow request. Leaving while not following prompts to follow
 * first, and finishOnFollow closes the screen once that follow succeeds. The page views in child
 * must exist before initListeners and the adapter use them.
 */
package com.jalroLia.serveros.module.user

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.mob.pushsdk.MobPush
import com.nineoldandroids.animation.ObjectAnimator
import com.jalroLia.serveros.core.App
import com.jalroLia.serveros.core.BaseEmptyActivity
import com.jalroLia.serveros.entity.AnchorAttentionEvent
import com.jalroLia.serveros.entity.AnchorData
import com.jalroLia.serveros.entity.BaseResData
import com.jalroLia.serveros.module.chat.P2PActivity
import com.jalroLia.serveros.module.chat.ShowPicActivity
import com.jalroLia.serveros.net.OkClientHelper
import com.jalroLia.serveros.widget.LayoutAnchorInfoDateView
import com.jalroLia.serveros.widget.LayoutAnchorInfoLiveView

import app.base.ColorRes
import app.base.DrawableIds
import app.base.LayoutIds
import app.base.StringIds
import app.base.ViewIds
import app.base.callback.ObjectCallback
import app.dialog.ConfirmDialog2 as ConfirmDialog
import app.dialog.InputDialog
import app.dialog.showNoticeDialog
import app.login.checkLogin
import app.util.CommonUtils

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

import okhttp3.FormBody

class AnchorInfoActivity : BaseEmptyActivity() {
    private var username: String? = null
    private var anchorBean: AnchorData.AnchorBean? = null
    private var memberId: String? = null
    /**
     * Width of one tab, since the two tabs split the screen evenly; set in initViews and used by
     * animateIndicator.
     */
    private var halfScreenWidth: Float = 0.toFloat()
    /**
     * Holds the live page view at index 0 and the schedule page view at index 1. The adapter hands
     * out these same instances rather than creating new ones.
     */
    private lateinit var child: Array<View>
    /**
     * Filled once per successful detail load by the one-shot layout listener in
     * registerToolbarLayoutListener.
     */
    private var toolbarHeight: Int = 0
    /**
     * True only while a follow started from the leave prompt is in flight. A successful follow
     * then finishes the activity; a failed one resets it to false.
     */
    private var finishOnFollow: Boolean = false
    private var tournamentId: String? = null
    private var entryType: String? = null

    override fun getLayoutId(): Int {
        return LayoutIds.activityAnchorInfo
    }

    override fun initListeners() {
        // The id extra becomes member_id in the detail request. tournament_id and type are passed
        // on unchanged to both page views.
        memberId = intent.getStringExtra("id")
        tournamentId = intent.getStringExtra("tournament_id")
        entryType = intent.getStringExtra("type")
        (child[1] as LayoutAnchorInfoDateView).setMemberId(memberId)
        findViewById<ViewPager>(ViewIds.viewPager).adapter = AnchorPagerAdapter()
    }

    override fun initData() {
        findViewById<ImageView>(ViewIds.ivAvatar).setOnClickListener { view ->
            if (anchorBean != null) {
                // Opens the avatar image full screen. The click is ignored until a detail load has
                // set anchorBean.
                startActivity<ShowPicActivity>("path" to anchorBean?.face)
                // Zero animation resources turn off the enter and exit transition for the picture
                // screen.
                overridePendingTransition(0, 0)
            }
        }
        findViewById<ViewPager>(ViewIds.viewPager).addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // Slides the indicator over 200 ms, unlike the instant placement in initViews.
                animateIndicator(position, 200)
                updateTabStyles(position)
            }
        })
        findViewById<TextView>(ViewIds.tvTabLive).setOnClickListener { view ->
            findViewById<ViewPager>(ViewIds.viewPager).currentItem = 0
        }
        findViewById<TextView>(ViewIds.tvTabSchedule).setOnClickListener { view ->
            findViewById<ViewPager>(ViewIds.viewPager).currentItem = 1
        }
        findViewById<RelativeLayout>(ViewIds.rlBack).setOnClickListener { view ->
            if (!findViewById<ImageView>(ViewIds.ivFollow).isSelected && findViewById<ImageView>(ViewIds.ivFollow).visibility == View.VISIBLE) {
                ConfirmDialog(this)
                        .setMessage("你还没有关注的主播，是否要关注？")
                        .setOnConfirmListener { view ->
                            if (view.id == ViewIds.tvCancel) {
                                finish()
                            } else if (view.id == ViewIds.tvConfirm) {
                                // If the login check fails, the screen stays open and no request
                                // is sent.
                                if (checkLogin(this, true)) {
                                    // Set before the request so the success callback knows to
                                    // close the screen after following.
                                    finishOnFollow = true
                                    performRequest(1)
                                }
                            }
                        }
                        .show()
            } else {
                finish()
            }
        }
        findViewById<ImageView>(ViewIds.ivFollow).setOnClickListener { v ->
            if (checkLogin(this, true)) {
                // Toggles in either direction; performRequest reads the icon's selected state to
                // decide whether to follow or unfollow.
                performRequest(1)
            }
        }
        findViewById<LinearLayout>(ViewIds.llCopyAccount).setOnClickListener { v ->
            try {
                // username is only set after a detail load, so copying before that does nothing.
                val label = this.username
                if (label != null) {
                    val cmb = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    cmb.setPrimaryClip(ClipData.newPlainText("Label", label))
                    showToast("复制成功")
                }
            } catch (e: Exception) {

            }
        }
        findViewById<ImageView>(ViewIds.ivChat).setOnClickListener { v ->
            try {
                if (!checkLogin(this, true)) {
                    return@setOnClickListener
                }
                // Chat opens directly only when is_friend is 1. Otherwise the user is offered a
                // friend request with a typed remark.
                if (anchorBean != null && anchorBean!!.is_friend == 1) {
                    startActivity<P2PActivity>(
                            "uid" to anchorBean?.uid,
                            "name" to anchorBean?.nickname)
                } else {
                    InputDialog(this)
                            .withContent(getString(StringIds.addFriendHint))
                            .withListener(object : InputDialog.InputListener {
                                override fun onInput(remarks: String) {
                                    // Passes null as the uid if no detail has loaded yet.
                                    sendFriendRequest(remarks, if (anchorBean != null) anchorBean!!.uid else null)
                                }
                            })
                            .show()
                }
            } catch (e: Exception) {

            }
        }
    }

    override fun initViews() {
        // Must run before animateIndicator, which positions the indicator from this half width.
        halfScreenWidth = CommonUtils.helper.getScreenWidth(this) / 2.0f
        // Duration 0 places the indicator under the first tab at once.
        animateIndicator(0, 0)
        child = arrayOf(LayoutAnchorInfoLiveView(this),
                LayoutAnchorInfoDateView(this))
    }

    private fun animateIndicator(position: Int, duration: Long) {
        // Centres the indicator in the tab, shifts it left by the dpToPx value, and adds one tab
        // width per position. Example: a 1080 px screen gives a half width of 540; with dpToPx
        // returning 30, position 0 gives 270 − 30 + 0.5 = 240.5, and position 1 gives 780.5.
        val x = halfScreenWidth / 2f - CommonUtils.helper.dpToPx(this, 10f) + 0.5f + position * halfScreenWidth
        ObjectAnimator.ofFloat(findViewById<View>(ViewIds.viewIndicator), "translationX", x).setDuration(duration).start()
    }

    /**
     * The selected tab gets bold type, the selected colour and 16sp text. The other tab gets
     * default type, the normal colour and 14sp text.
     */
    private fun updateTabStyles(position: Int) {
        if (position == 0) {
            findViewById<TextView>(ViewIds.tvTabLive).typeface = Typeface.DEFAULT_BOLD
            findViewById<TextView>(ViewIds.tvTabSchedule).typeface = Typeface.DEFAULT
            findViewById<TextView>(ViewIds.tvTabLive).setTextColor(ContextCompat.getColor(this, ColorRes.tabSelected))
            findViewById<TextView>(ViewIds.tvTabLive).textSize = 16f
            findViewById<TextView>(ViewIds.tvTabSchedule).setTextColor(ContextCompat.getColor(this, ColorRes.tabNormal))
            findViewById<TextView>(ViewIds.tvTabSchedule).textSize = 14f
        } else {
            findViewById<TextView>(ViewIds.tvTabLive).typeface = Typeface.DEFAULT
            findViewById<TextView>(ViewIds.tvTabSchedule).typeface = Typeface.DEFAULT_BOLD
            findViewById<TextView>(ViewIds.tvTabSchedule).setTextColor(ContextCompat.getColor(this, ColorRes.tabSelected))
            findViewById<TextView>(ViewIds.tvTabSchedule).textSize = 16f
            findViewById<TextView>(ViewIds.tvTabLive).setTextColor(ContextCompat.getColor(this, ColorRes.tabNormal))
            findViewById<TextView>(ViewIds.tvTabLive).textSize = 14f
        }
    }

    private fun registerToolbarLayoutListener() {
        // The height is read only after layout, when the view has been measured.
        findViewById<CollapsingToolbarLayout>(ViewIds.collapsingToolbar).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removes itself first, so each registration records the height once rather than
                // on every later layout pass.
                findViewById<CollapsingToolbarLayout>(ViewIds.collapsingToolbar).viewTreeObserver.removeOnGlobalLayoutListener(this)
                toolbarHeight = findViewById<CollapsingToolbarLayout>(ViewIds.collapsingToolbar).height
            }
        })
    }

    // Back asks to follow the anchor first if not followed yet
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Mirrors the back-arrow logic for the hardware back key.
        if (keyCode == KeyEvent.KEYCODE_BACK && !findViewById<ImageView>(ViewIds.ivFollow).isSelected
                && findViewById<ImageView>(ViewIds.ivFollow).visibility == View.VISIBLE) {
            ConfirmDialog(this)
                    .setMessage("你还没有关注的主播，是否要关注？")
                    .setOnConfirmListener { view ->
                        if (view.id == ViewIds.tvCancel) {
                            finish()
                        } else if (view.id == ViewIds.tvConfirm) {
                            if (checkLogin(this, true)) {
                                finishOnFollow = true
                                performRequest(1)
                            }
                        }
                    }
                    .show()
            // Consumes the key so the activity stays open while the prompt is shown.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private inner class AnchorPagerAdapter : PagerAdapter() {

        override fun getCount(): Int {
            // Fixed at two to match the two views in child.
            return 2
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            // instantiateItem returns the page view itself as the key, so an identity check is
            // enough.
            return view == `object`
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val childView = child[position]
            // The same view instance is added back each time its page is instantiated, after
            // destroyItem removed it.
            container.addView(childView)
            return childView
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so the follow and friend state is fresh again after returning
        // from login or chat.
        performRequest(0)
    }

    // 0 loads the anchor detail, 1 toggles following the anchor
    fun performRequest(type: Int) {
        when (type) {
            0 -> {
                // memberId is appended as it is, so a missing extra puts the text null into the
                // query.
                OkClientHelper.get(this,
                        "anchor/detail?member_id=" + memberId,
                        AnchorData::class.java,
                        object : ObjectCallback {
                            @SuppressLint("SetTextI18n")
                            override fun onSuccess(o: Any?) {
                                val response = o as AnchorData
                                val data = response.data
                                // With no data in the response, nothing on screen changes.
                                if (data != null) {
                                    anchorBean = data.detail
                                    // On the anchor's own profile the follow icon is hidden. The
                                    // back prompt checks that visibility, so it never appears
                                    // there. Chat is hidden there as well.
                                    if (App.uid == anchorBean!!.uid) {
                                        findViewById<ImageView>(ViewIds.ivFollow).visibility = View.GONE
                                        findViewById<ImageView>(ViewIds.ivChat).visibility = View.GONE
                                    } else {
                                        findViewById<ImageView>(ViewIds.ivFollow).visibility = View.VISIBLE
                                        findViewById<ImageView>(ViewIds.ivChat).visibility = View.VISIBLE
                                    }
                                    Glide.with(this@AnchorInfoActivity).asBitmap()
                                            .load(anchorBean!!.face)
                                            .apply(RequestOptions().placeholder(DrawableIds.defaultAvatar).error(DrawableIds.defaultAvatar))
                                            .into(findViewById<ImageView>(ViewIds.ivAvatar))
                                    findViewById<TextView>(ViewIds.tvNickname).text = anchorBean!!.nickname
                                    findViewById<TextView>(ViewIds.tvAccount).text = "账号：" + anchorBean!!.username
                                    username = anchorBean!!.username
                                    // The selected state stands for "following". The back prompt
                                    // and the follow request both read it.
                                    findViewById<ImageView>(ViewIds.ivFollow).isSelected = anchorBean!!.is_follow == 1
                                    findViewById<TextView>(ViewIds.tvFansCount).text = CommonUtils.helper.formatCount(anchorBean!!.fans_count.toString())
                                    findViewById<TextView>(ViewIds.tvSign).text = anchorBean!!.sign
                                    // TextUtils.isEmpty treats null as empty, so a missing sign
                                    // also hides the line.
                                    if (TextUtils.isEmpty(anchorBean!!.sign)) {
                                        findViewById<TextView>(ViewIds.tvSign).visibility = View.GONE
                                    } else {
                                        findViewById<TextView>(ViewIds.tvSign).visibility = View.VISIBLE
                                    }
                                    findViewById<TextView>(ViewIds.tvNum).text = if (anchorBean!!.num == 0) "99" else CommonUtils.helper.formatCount(anchorBean!!.num.toString())
                                    (child[0] as LayoutAnchorInfoLiveView).setData(tournamentId, entryType, anchorBean!!.live)
                                    (child[1] as LayoutAnchorInfoDateView).updateData(tournamentId, entryType, data.schedule)
                                    // Runs after every successful load, and each run adds a new
                                    // self-removing listener.
                                    registerToolbarLayoutListener()
                                }
                            }

                            // A failed load leaves whatever the screen last showed.
                            override fun onError(o: Any?) {

                            }
                        })
            }
            1 -> {
                val form = FormBody.Builder()
                OkClientHelper.post(this, "follow_anchor",
                        form.add("uid", (anchorBean?.uid).toString())
                                .add("is_follow", if (findViewById<ImageView>(ViewIds.ivFollow).isSelected) "0" else "1")
                                .build(),
                        BaseResData::class.java,
                        object : ObjectCallback {
                            override fun onSuccess(o: Any?) {
                                val response = o as BaseResData
                                if (response.code == 200) {
                                    // The icon flips only on code 200, without reloading the
                                    // detail.
                                    findViewById<ImageView>(ViewIds.ivFollow).isSelected = !findViewById<ImageView>(ViewIds.ivFollow).isSelected
                                    if (findViewById<ImageView>(ViewIds.ivFollow).isSelected) {
                                        // Adds or removes a push tag built from the anchor uid, to
                                        // match the new follow state.
                                        MobPush.addTags(arrayOf("reg_id_" + if (anchorBean != null) anchorBean!!.uid else null))
                                    } else {
                                        MobPush.deleteTags(arrayOf("reg_id_" + if (anchorBean != null) anchorBean!!.uid else null))
                                    }
                                    // Tells other subscribers the anchor uid and whether it is now
                                    // followed.
                                    EventBus.getDefault().post(
                                            AnchorAttentionEvent(
                                                    if (anchorBean != null) anchorBean!!.uid else null,
                                                    findViewById<ImageView>(ViewIds.ivFollow).isSelected))
                                    // Finishes only when the follow came from the leave prompt; a
                                    // plain icon tap keeps the screen open.
                                    if (finishOnFollow) {
                                        finish()
                                    }
                                } else {
                                    showToast(response.msg)
                                    // Cleared so a later tap on the follow icon does not
                                    // unexpectedly close the screen.
                                    finishOnFollow = false
                                }
                            }

                            override fun onError(o: Any?) {
                                // A network failure also cancels the pending close.
                                finishOnFollow = false
                            }
                        })
            }
        }
    }

    private fun sendFriendRequest(remarks: String, uid: String?) {
        // The target uid goes in the path, and the remark is sent as the msg form field.
        OkClientHelper.post(this, "apply_friend/" + uid,
                FormBody.Builder().add("msg", remarks).build(),
                BaseResData::class.java,
                object : ObjectCallback {
                    override fun onSuccess(o: Any?) {
                        val response = o as BaseResData
                        if (response.code == 200) {
                            showToast("好友请求发送成功")
                        } else {
                            // showNoticeDialog gets the response code first. The server message is
                            // shown as a toast only when it returns false.
                            if (!showNoticeDialog(this@AnchorInfoActivity, response.code)) {
                                showToast(response.msg)
                            }
                        }
                    }

                    override fun onError(o: Any?) {

                    }
                })
    }
}
