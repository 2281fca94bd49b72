/*
 * Shows a vertical, swipeable pager of news videos taken from an in-memory cache, with a bar
 * holding a like button, a like count and a comment count for the current page. initData copies
 * the cached list into newsList and opens the page given by the "index" extra. Each page change
 * refreshes the bar through showBean and, once per item, asks the presenter for detail, which
 * comes back in onNewsLoaded. A like goes out through presenter.likeConsult and comes back in
 * onLikeLoaded, while IdHolder events from the bus raise an item's comment count.
 */
package com.jalroLia.serveros.module.news

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.base.LayoutIds
import app.base.ViewIds
import app.event.IdHolder
import app.event.ZanEvent
import app.consult.ConsultDetailPresenter
import app.social.callback.FeedCallback
import app.login.checkLogin
import com.jalroLia.serveros.core.BaseNormalActivity
import com.jalroLia.serveros.entity.LikeBean
import com.jalroLia.serveros.entity.NewsBean
import com.jalroLia.serveros.utils.MemoryCacheData
import com.jalroLia.serveros.widget.MultipleLayout
import com.jalroLia.serveros.widget.VerticalViewPager
import com.jalroLia.serveros.widget.VideoGsyPlayer
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import f.p.a.c_2
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class NewsVideoPlayerAct : BaseNormalActivity(), FeedCallback {

    /**
     * Filled once in initData. The adapter, the bar and every callback index into it by pager
     * position, so its order must match the pages.
     */
    private val newsList by lazy { ArrayList<NewsBean>() }
    private val presenter by lazy { ConsultDetailPresenter(this, this) }

    private lateinit var adapter: VideoPagerAdapter

    /**
     * Sent with every video request through setMapHeadData in playerConfig.
     */
    private val headers = HashMap<String, String>().apply {
        put("allowCrossProtocolRedirects", "true")
        put("referer", "https://oss-android.example")
    }
    /**
     * One builder shared by all pages. instantiateItem changes only its URL before calling build,
     * so every other option set here applies to every player.
     */
    private val playerConfig = GSYVideoOptionBuilder().setIsTouchWiget(false).setCacheWithPlay(true).setRotateViewAuto(false)
            .setLockLand(true).setMapHeadData(headers)
            .setShowFullAnimation(true).setNeedLockFull(true)
    /**
     * Gains an entry each time a page is created. destroyItem never removes one, so onDestroy
     * releases every player ever built here.
     */
    private val players by lazy { ArrayList<VideoGsyPlayer>() }

    // Set while the comment screen is opened so playback is not paused in onPause
    var commentOpened = false

    /**
     * c_2.s() runs before super.finish and c_2.u() runs after it. Each is wrapped so that an
     * exception from either one does not stop the activity from closing.
     */
    override fun finish() {
        try {
            c_2.s()
        } catch (e: Exception) {
        }
        super.finish()
        try {
            c_2.u()
        } catch (e: Exception) {
        }
    }

    /**
     * The event bus registration made in initData has to be undone here, or IdHolder events would
     * keep reaching this activity after it is gone. The shared news cache is also emptied here.
     */
    override fun onDestroy() {
        super.onDestroy()
        c_2.u()
        for (player in players) {
            player.release()
        }
        MemoryCacheData.getINSTANCE().clearNews()
        EventBus.getDefault().unregister(this)
    }

    override fun onPause() {
        super.onPause()
        // Skipped when the comment list was just opened from this screen, so going to comments
        // does not run c_2.s().
        if (!commentOpened) {
            c_2.s()
        }
    }

    override fun onResume() {
        // Reset on return so that a later pause from any other cause runs c_2.s() as usual.
        commentOpened = false
        super.onResume()
        c_2.t(false)
    }

    override fun getLayoutId(): Int {
        return LayoutIds.activityNewsVideoPlayer
    }

    override fun initViews() {

    }

    private fun showBean(bean: NewsBean?) {
        // A null bean gives an unselected like bar and "0" for both counts. Empty count strings
        // also show "0".
        findViewById<LinearLayout>(ViewIds.llLike).isSelected = bean?.likes?.likes == "1"
        findViewById<TextView>(ViewIds.tvLikeCount).text = if (!bean?.is_like.isNullOrEmpty()) bean?.is_like else "0"
        findViewById<TextView>(ViewIds.tvCommentCount).text = if (!bean?.comments.isNullOrEmpty()) bean?.comments else "0"
    }

    override fun initListeners() {
        findViewById<ImageView>(ViewIds.ivBack).setOnClickListener { finish() }
        findViewById<LinearLayout>(ViewIds.llLike).setOnClickListener {
            // Needs a non-empty list and a signed-in user. The progress view shown here is hidden
            // again in onLikeLoaded or onFailure.
            if (newsList.isNotEmpty() && checkLogin()) {
                findViewById<MultipleLayout>(ViewIds.multipleLayout).showProgress()
                val pager = findViewById<VerticalViewPager>(ViewIds.viewPager)
                presenter.likeConsult(newsList[pager.currentItem].id)
            }
        }
        findViewById<LinearLayout>(ViewIds.llComment).setOnClickListener {
            if (newsList.isEmpty()) return@setOnClickListener
            commentOpened = true
            val pager = findViewById<VerticalViewPager>(ViewIds.viewPager)
            val bean = newsList[pager.currentItem]
            startActivity<CommentListActivity>(
                    "id" to bean.id,
                    "comments" to bean.comments,
                    "memberId" to bean.memberid?.member_id
            )
            overridePendingTransition(0, 0)
        }
        findViewById<VerticalViewPager>(ViewIds.viewPager).addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            // A likesStatus of 0 means detail was never requested. It becomes 1 when the request
            // is sent and 2 in onNewsLoaded, so each item's detail is requested at most once while
            // this screen is open.
            override fun onPageSelected(position: Int) {
                try {
                    c_2.s()
                } catch (e: Exception) {
                }
                showBean(newsList[position])
                if (newsList[position].likesStatus == 0) {
                    newsList[position].likesStatus = 1
                    presenter.loadConsultDetail(newsList[position].id)
                }
            }
        })
    }

    override fun initData() {
        EventBus.getDefault().register(this)
        val list = MemoryCacheData.getINSTANCE().news
        if (list != null) {
            newsList.addAll(list)
        }
        // Defaults to 0. If the index is out of range or the list is empty, the catch below leaves
        // the bar unfilled and sends no detail request.
        val index = intent.getIntExtra("index", 0)
        adapter = VideoPagerAdapter()
        findViewById<VerticalViewPager>(ViewIds.viewPager).adapter = adapter
        findViewById<VerticalViewPager>(ViewIds.viewPager).setCurrentItem(index, false)
        try {
            showBean(newsList[index])
            newsList[index].likesStatus = 1
            presenter.loadConsultDetail(newsList[index].id)
        } catch (e: Exception) {
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Suppress("unused")
    fun videoEvent(event: IdHolder) {
        // Adds one to the matching item's comment count, so "4" becomes "5". A null count counts
        // as 0 and gives "1", and a count that is not a number is kept as it is. The label changes
        // only when that item is the current page.
        val bean = newsList.firstOrNull { it.id == event.id }
        if (bean != null) {
            val toLong = try {
                ((bean.comments?.toInt() ?: 0) + 1).toString()
            } catch (e: Exception) {
                bean.comments
            }
            bean.comments = toLong
            val pager = findViewById<VerticalViewPager>(ViewIds.viewPager)
            if (pager.currentItem == newsList.indexOf(bean)) {
                findViewById<TextView>(ViewIds.tvCommentCount).text = bean.comments
            }
        }
    }

    /**
     * Creates one page per newsList item. The pages read newsList at call time, so the list must
     * not shrink while pages are alive.
     */
    inner class VideoPagerAdapter : PagerAdapter() {
        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

        override fun getCount(): Int {
            return newsList.size
        }

        /**
         * Each page gets its own player, built from the shared playerConfig with the item's URL.
         * Starting playback reports the play through presenter.playConsult, and the page's comment
         * entry opens the same comment list as the bottom bar.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val i = position
            val view = LayoutInflater.from(this@NewsVideoPlayerAct).inflate(LayoutIds.itemNewsVideo, null)
            val videoGsyPlayer = view.findViewById<VideoGsyPlayer>(ViewIds.videoPlayer)
            view.findViewById<TextView>(ViewIds.tvTitle).text = newsList[i].title
            container.addView(view)
            videoGsyPlayer.backButton.visibility = View.GONE
            videoGsyPlayer.titleTextView.visibility = View.GONE
            videoGsyPlayer.fullscreenButton.visibility = View.GONE
            videoGsyPlayer.setCover(newsList[i].img)
            playerConfig.setUrl(newsList[i].video_url).build(videoGsyPlayer)
            videoGsyPlayer.setPlayListener(object : VideoGsyPlayer.PlayListener {
                override fun play() {
                    presenter.playConsult(newsList[i].id)
                }
            })
            videoGsyPlayer.findViewById<View>(ViewIds.commentEntry).setOnClickListener {
                commentOpened = true
                val bean = newsList[i]
                this@NewsVideoPlayerAct.startActivity<CommentListActivity>(
                        "id" to bean.id,
                        "comments" to bean.comments,
                        "memberId" to bean.memberid?.member_id
                )
                overridePendingTransition(0, 0)
            }
            players.add(videoGsyPlayer)
            return view
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view == obj
        }

        /**
         * Returning POSITION_NONE makes the pager treat every page as changed on
         * notifyDataSetChanged, so all pages are rebuilt.
         */
        override fun getItemPosition(obj: Any): Int {
            return POSITION_NONE
        }
    }

    override fun onFailure(message: String?) {
        findViewById<MultipleLayout>(ViewIds.multipleLayout).showContent()
        showToast(message)
    }

    /**
     * Matches the reply to a list item by id, sets likesStatus to 2 and copies only its likes. The
     * bar is redrawn only if that item is still on screen.
     */
    override fun onNewsLoaded(bean: NewsBean?) {
        val b = newsList.firstOrNull { it.id == bean?.id }
        if (b != null) {
            b.likesStatus = 2
            b.likes = bean?.likes
            val pager = findViewById<VerticalViewPager>(ViewIds.viewPager)
            if (pager.currentItem == newsList.indexOf(b)) {
                showBean(b)
            }
        }
    }

    /**
     * Works from the count already on screen, not from the list. When likes is "1" it adds one, so
     * 7 becomes 8. Otherwise it takes one away but never goes below 0, and text that is not a
     * number is left unchanged.
     */
    override fun onLikeLoaded(bean: LikeBean?) {
        findViewById<MultipleLayout>(ViewIds.multipleLayout).showContent()
        findViewById<LinearLayout>(ViewIds.llLike).isSelected = bean?.likes == "1"
        val tvLike = findViewById<TextView>(ViewIds.tvLikeCount)
        val value: CharSequence = try {
            if (bean?.likes == "1") {
                tvLike.text.toString().toInt().plus(1).toString()
            } else {
                val i = tvLike.text.toString().toInt()
                (if (i - 1 < 0) 0 else i - 1).toString()
            }
        } catch (e: Exception) {
            tvLike.text
        }
        tvLike.text = value
        // Posts the new like state, keyed by list_id, on the event bus. The matching newsList
        // entry here is not changed.
        EventBus.getDefault().post(ZanEvent(bean?.list_id, bean?.likes == "1"))
    }
}
