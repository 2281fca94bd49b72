/*
 * Plays a replay video and lists other replays to switch to, taken from the shared list in
 * Share_element. onCreate configures the player, then initPlayer builds it from the "url" extra
 * and fills the adapter, and initListeners wires clicks; initListeners needs the adapter that
 * initPlayer creates. One lazily built player builder is reused: each item click rebuilds the same
 * StablePlayer with a new URL and starts it. Lifecycle calls go through currentPlayer, and finish
 * releases the player and empties the shared list.
 */
package com.jalroLia.serveros.module.home

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import org.lorletix.cytrituu.R
import app.base.frag.AppConfig
import app.score.adapter.BaseItemAdapter
import app.score.adapter.BaseViewHolder
import com.jalroLia.serveros.core.App
import com.jalroLia.serveros.core.SuperActivity
import com.jalroLia.serveros.entity.LiveInfoBean
import app.util.CommonUtils
import com.jalroLia.serveros.widget.player.StablePlayer
import com.shuyu.gsyvideoplayer.utils.OrientationUtils
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import f.p.a.k.a
import f.p.a.m.b_2
import f.p.a.o.d_2
import f.p.a.o.e_2

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager

class ReplayActivity : SuperActivity() {

    /**
     * Holds views after their first successful lookup; lookups that return null are not cached, so
     * a missing id is looked up again each time.
     */
    private val viewCache = mutableMapOf<Int, View>()
    private var orientationUtils: OrientationUtils? = null
    private var videoUrl: String? = null
    private var videoId: String? = null
    private val liveInfoList by lazy { mutableListOf<LiveInfoBean>() }
    private lateinit var adapter: BaseItemAdapter<LiveInfoBean>
    /**
     * Request headers handed to the player through setMapHeadData, so every build of the shared
     * builder sends them.
     */
    private var headers = HashMap<String, String>().apply {
        put("referer", "https://video.example")
        put("allowCrossProtocolRedirects", "true")
    }
    /**
     * Built once and reused for the first URL and for each item click, so the callbacks and
     * options set in initPlayer stay on every rebuild.
     */
    private val videoPlayerBuilder by lazy {
        a().setRotateViewAuto(false)
            .setLockLand(false)
            .setAutoFullWithSize(false)
            .setShowFullAnimation(false)
            .setNeedLockFull(true)
            .setCacheWithPlay(true)
            .setIsTouchWiget(false)
            .setMapHeadData(headers)
            .setSoundTouch(false)
            .setHideKey(true)
            .setStartAfterPrepared(true)
            .setIsTouchWigetFull(false)
    }

    private fun findCachedView(viewId: Int): View? =
        viewCache[viewId] ?: findViewById<View>(viewId)?.also { viewCache[viewId] = it }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_replay)
        // When the flag is set, the activity shows a toast and closes before any player setup
        // runs.
        if (App.privacyAccepted) {
            showToast("\u8bed\u97f3\u901a\u8bdd\u4e0d\u80fd\u89c2\u770b\u89c6\u9891")
            super.finish()
            return
        }

        e_2.b(Exo2PlayerManager::class.java)

        // Any exception from this check or removal is ignored, so the screen still opens.
        try {
            if (f.r.a.e_2.f("float_window_video") != null) {
                f.r.a.e_2.d("float_window_video")
            }
        } catch (e: Exception) {
        }

        initPlayer()
        initListeners()
    }

    /**
     * Orientation is returned to portrait first; if f.p.a.c_2.q(this) then returns true, the back
     * press stops there.
     */
    override fun onBackPressed() {
        orientationUtils?.backToProtVideo()
        if (f.p.a.c_2.q(this)) return
        super.onBackPressed()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        (findCachedView(R.id.video_player) as StablePlayer)
            .onConfigurationChanged(this, newConfig, orientationUtils, true, true)
    }

    /**
     * Pause and resume go through currentPlayer, so they reach the fullscreen copy while it
     * exists.
     */
    override fun onPause() {
        super.onPause()
        currentPlayer.onVideoPause()
    }

    override fun onResume() {
        super.onResume()
        currentPlayer.onVideoResume(false)
    }

    /**
     * Nulling the field turns later orientationUtils?. calls into no-ops.
     */
    override fun onDestroy() {
        super.onDestroy()
        orientationUtils?.releaseListener()
        orientationUtils = null
    }

    /**
     * Closing the replay also releases the player and empties the shared list. This instance has
     * already copied its items into liveInfoList, so its own list is not affected.
     */
    override fun finish() {
        super.finish()
        (findCachedView(R.id.video_player) as StablePlayer).release()
        getShareElements().clear()
    }

    private var playbackStarted = false

    /**
     * While the player is in fullscreen, the full-window copy is returned instead of the inline
     * view.
     */
    private val currentPlayer: GSYVideoPlayer
        get() = (findCachedView(R.id.video_player) as StablePlayer).let { player ->
            if (player.fullWindowPlayer != null) {
                player.fullWindowPlayer
            } else {
                player
            }
        }

    private fun initPlayer() {
        // 初始化屏幕方向工具类
        orientationUtils = OrientationUtils(this, findCachedView(R.id.video_player) as StablePlayer)
        // Orientation handling stays off until x marks playback as started, and the lock listener
        // then sets it to the opposite of the lock state.
        orientationUtils?.isEnable = false

        videoPlayerBuilder.setVideoAllCallBack(object : b_2() {
            // Shows the error layout. It restarts playback after switching to d_2 only when the
            // network is up and e_2.a() is not already a d_2.
            override fun o(s: String?, vararg objects: Any?) {
                (findCachedView(R.id.error_layout) as RelativeLayout).visibility = View.VISIBLE
                if (CommonUtils.helper.isNetworkAvailable(this@ReplayActivity) && e_2.a() !is d_2) {
                    e_2.b(d_2::class.java)
                    currentPlayer.startPlayLogic()
                }
            }

            // Alongside returning to portrait, this clears AppConfig.isPreloaded, which f0 sets
            // back to true.
            override fun q(url: String?, vararg objects: Any?) {
                orientationUtils?.backToProtVideo()
                AppConfig.isPreloaded = false
            }

            override fun x(url: String?, vararg objects: Any?) {
                orientationUtils?.isEnable = true
                playbackStarted = true
                (currentPlayer as StablePlayer).onCleanup()
            }

            override fun f0(url: String?, vararg objects: Any?) {
                super.f0(url, *objects)
                AppConfig.isPreloaded = true
            }
        }).setLockClickListener { view, lock ->
            orientationUtils?.let { utils ->
                utils.isEnable = !lock
            }
        }

        videoUrl = intent.getStringExtra("url")
        // With a null or empty "url" extra nothing is built, and the player stays idle until an
        // item is clicked.
        if (!TextUtils.isEmpty(videoUrl)) {
            videoPlayerBuilder.setUrl(videoUrl).build(findCachedView(R.id.video_player) as StablePlayer)
            (findCachedView(R.id.video_player) as StablePlayer).startPlayLogic()
        }

        // Only entries with video_type == 1 are copied. Because filter makes a new list, clearing
        // the shared list in finish does not empty this one.
        liveInfoList.addAll(getShareElements().filter { it.video_type == 1 })
        adapter = object : BaseItemAdapter<LiveInfoBean>(
            this,
            R.layout.item_replay,
            liveInfoList
        ) {
            override fun convert(helper: BaseViewHolder, item: LiveInfoBean) {
                val position = helper.itemView.tag as Int
                val cell = helper.getView(R.id.item_layout)
                val cellLayoutParams = cell.layoutParams as LinearLayout.LayoutParams

                // Parity mirrors the margins. For example, position 3 gets 8dp at the start and
                // 12dp at the end, while position 0 gets 12dp at the start and 8dp at the end.
                if (position % 2 == 1) {
                    cellLayoutParams.setMarginStart(CommonUtils.helper.dpToPx(context, 8f).toInt())
                    cellLayoutParams.setMarginEnd(CommonUtils.helper.dpToPx(context, 12f).toInt())
                } else {
                    cellLayoutParams.setMarginEnd(CommonUtils.helper.dpToPx(context, 8f).toInt())
                    cellLayoutParams.setMarginStart(CommonUtils.helper.dpToPx(context, 12f).toInt())
                }

                // 隐藏视图
                helper.getView(R.id.label_view).visibility = View.GONE

                cell.layoutParams = cellLayoutParams

                // The cover is loaded with the adapter's context, while the avatar uses the
                // activity. The avatar is cropped to a circle and shows the default avatar until
                // it loads.
                Glide.with(context)
                    .load(item.cover)
                    .into(helper.getImageView(R.id.cover_image))

                Glide
                    .with(this@ReplayActivity)
                    .asBitmap()
                    .load(item.face)
                    .apply(
                        RequestOptions()
                            .placeholder(R.mipmap.ic_avatar)
                    )
                    .transform(CircleCrop())
                    .into(helper.getImageView(R.id.avatar_image))

                // Falls back to username when nickname is null or empty.
                helper.getTextView(R.id.nickname_text)
                    .text = if (item.nickname.isNullOrEmpty()) item.username else item.nickname

                helper.getView(R.id.badge_view).visibility = View.GONE
                helper.getTextView(R.id.title_text).text = item.title
                helper.getTextView(R.id.info_text).visibility = View.GONE

                // The highlight follows videoId, which an item click updates before
                // notifyDataSetChanged rebinds every row.
                if (videoId == item.id) {
                    helper.getView(R.id.selected_view).visibility = View.VISIBLE
                } else {
                    helper.getView(R.id.selected_view).visibility = View.GONE
                }
            }
        }

        (findCachedView(R.id.recycler_view) as RecyclerView).adapter = adapter
        // Missing extra gives null; convert() marks the item whose id matches.
        videoId = intent.getStringExtra("id")
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun initListeners() {
        // 全屏按钮点击
        (findCachedView(R.id.video_player) as StablePlayer).fullscreenButton.setOnClickListener {
            // After this call, currentPlayer returns the full-window player, so pause and resume
            // act on it.
            orientationUtils?.resolveByClick()
            (findCachedView(R.id.video_player) as StablePlayer).startWindowFullscreen(this, true, true)
        }

        // 适配器点击事件
        adapter.setOnItemClickListener { view, position ->
            videoUrl = liveInfoList[position].video_url
            videoId = liveInfoList[position].id
            // Rebuilding the same player with the new URL keeps all builder options and callbacks
            // set in initPlayer.
            videoPlayerBuilder.setUrl(videoUrl).build(findCachedView(R.id.video_player) as StablePlayer)
            (findCachedView(R.id.video_player) as StablePlayer).startPlayLogic()
            adapter.notifyDataSetChanged()
        }

        // 返回按钮点击
        (findCachedView(R.id.back_layout) as RelativeLayout).setOnClickListener {
            // Goes through the overridden finish, so the player is released and the shared list is
            // cleared.
            finish()
        }
    }
}
