/*
 * Robolectric tests drive the app's home grid and banners, match search, replays, news articles
 * and comment sheets, and the line-check web page against the test server inherited from JobsBase.
 * Each test builds an activity, waits with idleUntil for its network loads, then checks the texts
 * shown, the intents started, the toasts raised, the requests the server logged or the server's
 * own state. Some tests change process-wide state: the shared-element list, App.privacyAccepted,
 * AppUrls.apiBaseUrl and the Keyboard shadow's height. The tests that restore a value do it before
 * they return. Tests that post must call login() before opening the screen; the shared article()
 * helper waits until the article's comment list has loaded.
 */
package com.jalroLia.serveros.module.home

import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.base.callback.AppUrls
import app.util.PrefsUtil
import com.jalroLia.serveros.module.JobsBase
import com.jalroLia.serveros.module.MainActivity
import com.jalroLia.serveros.module.live.LiveActivity
import com.jalroLia.serveros.module.match.MatchActivity
import com.jalroLia.serveros.module.match.WorldCupActivity
import com.jalroLia.serveros.entity.NewsBean
import com.jalroLia.serveros.module.news.CommentListActivity
import com.jalroLia.serveros.module.news.NewsDetailsActivity
import com.jalroLia.serveros.module.news.NewsVideoPlayerAct
import com.jalroLia.serveros.utils.MemoryCacheData
import com.jalroLia.serveros.module.other.HostCheckWebAct
import com.jalroLia.serveros.module.other.NativeCheckAct
import com.jalroLia.serveros.widget.X5WebView
import com.jalroLia.serveros.widget.x5webview.LoadWebView
import com.jalroLia.serveros.widget.x5webview.WorldCupLoadWebView
import com.google.android.material.tabs.TabLayout
import com.youth.banner.Banner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.lorletix.cytrituu.R
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Home, search, replays, news and comments, web pages. */
class HomeJobsTest : JobsBase() {

    /**
     * Types the keyword into etContent, then fires IME_ACTION_SEARCH on that field, as the
     * keyboard's search key would, so the activity's editor-action handling runs the search.
     */
    private fun search(s: SearchMatchActivity, text: String) {
        s.type(R.id.etContent, text)
        s.findViewById<EditText>(R.id.etContent).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    /**
     * The grid's position 0 is a header, so child 1 is the first real item, which here is the room
     * with id 3001.
     */
    @Test fun aBannerOpensItsLiveRoomAndAGridItemItsRoom() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Waits up to 8000 ms for more than one item, the header plus at least one loaded item.
        idleUntil(8000) { (main.findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.itemCount ?: 0) > 1 }
        val grid = main.findViewById<RecyclerView>(R.id.recyclerView)
        texts(grid)
        grid.getChildAt(1).performClick()
        val room = started(LiveActivity::class.java)
        assertNotNull(room)
        assertEquals("3001", room!!.getStringExtra("id"))
        // Banners: an event page opens on its host with the app's setting added, a highlight opens the replay screen.
        clickBanner(main, "世界杯专题")
        val event = started(WorldCupActivity::class.java)!!
        assertEquals("127.0.0.1", event.getStringExtra("host"))
        assertEquals("/worldcup/index.html?tab=2&settings=android", event.getStringExtra("uri"))
        clickBanner(main, "曼联vs利物浦 集锦")
        // The highlight banner passes its video as a full URL on the test server's host.
        assertEquals("${server.host}/files/r3001.mp4", started(ReplayActivity::class.java)!!.getStringExtra("url"))
    }

    /** Taps the banner page showing [title], as the banner's own adapter binds it. */
    @Suppress("UNCHECKED_CAST")
    private fun clickBanner(main: MainActivity, title: String) {
        // Banner pages are not laid out in the test, so each page is built and bound by hand from
        // the banner's own adapter.
        val banner = main.findViewById<Banner<*, *>>(R.id.banner)
        val pages = banner.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        val seen = mutableListOf<String>()
        for (i in 0 until pages.itemCount) {
            // The first child of a ViewPager2 is its internal RecyclerView, which is used here as
            // the parent for the new view holder.
            val page = pages.createViewHolder(banner.viewPager2.getChildAt(0) as RecyclerView, pages.getItemViewType(i))
            pages.bindViewHolder(page, i)
            seen += texts(page.itemView)
            // Stops at the first page whose texts include the title; every page checked before it
            // is recorded in seen.
            if (texts(page.itemView).contains(title)) { page.itemView.performClick(); return }
        }
        // Reached only when no page shows the title; the message lists every text found, to help
        // diagnose the miss.
        throw AssertionError("no banner $title in $seen")
    }

    /**
     * The activity loads host plus uri in its web view. The page's getEventDetails callback, given
     * tournament 3001 and type 1, must open MatchActivity for 3001.
     */
    @Test fun theEventPageLoadsTheH5HostAndOpensAMatch() {
        val page = open(WorldCupActivity::class.java) { putExtra("host", "h.example"); putExtra("uri", "/worldcup/index.html") }
        val web = page.findViewById<WorldCupLoadWebView>(R.id.world_cup_webView).getmWebView()
        assertTrue(web.url, web.url.endsWith("/worldcup/index.html"))
        page.getEventDetails("{\"tournament_id\":\"3001\",\"type\":\"1\"}")
        assertEquals("3001", started(com.jalroLia.serveros.module.match.MatchActivity::class.java)!!.getStringExtra("id"))
    }

    @Test fun theFeedNamesItsMatchesAndItsReplaysPlayFromTheGrid() {
        getShareElements().clear() // process-wide: an earlier test's replay may have left its list there
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleUntil(8000) { (main.findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.itemCount ?: 0) > 1 }
        val grid = main.findViewById<RecyclerView>(R.id.recyclerView)
        // The feed spells the same fixture both as "vs" and as "VS", and both forms must appear.
        assertTrue(texts(grid).toString(), texts(grid).containsAll(listOf("英超 曼联 vs 利物浦", "英超 曼联 VS 利物浦")))
        // The hot-match strip's layout sets no layout manager yet: it is laid out here as a horizontal list.
        val hotList = main.findViewById<RecyclerView>(R.id.rvHotMatches)
        hotList.layoutManager = hotList.layoutManager ?: androidx.recyclerview.widget.LinearLayoutManager(main, RecyclerView.HORIZONTAL, false)
        val hot = texts(hotList)
        // Hot-match times read as month-day then hour, so a match today at 19:00 shows as today's
        // MM-dd followed by 19:00.
        val today = java.time.LocalDate.now().format(java.time.format.DateTimeFormatter.ofPattern("MM-dd"))
        assertTrue(hot.toString(), hot.containsAll(listOf("英超", "$today 19:00", "曼联", "利物浦", "NBA", "湖人", "凯尔特人")))
        // The type tabs filter by the sport of the item's match: the second holds the basketball highlight alone.
        main.findViewById<View>(R.id.llTabTypeTwo).performClick()
        assertEquals(2, grid.adapter!!.itemCount) // the header and one item
        assertTrue(texts(grid).contains("湖人 vs 凯尔特人 精彩集锦"))
        // From All, a replay opens with the grid's replays and highlights listed under it.
        main.findViewById<View>(R.id.llTabAll).performClick()
        texts(grid)
        (1 until grid.childCount).map { grid.getChildAt(it) }.first { "曼联 vs 利物浦 全场回放" in texts(it) }.performClick()
        val intent = started(ReplayActivity::class.java)!!
        assertEquals("${server.host}/files/r9101.mp4", intent.getStringExtra("url"))
        val replay = Robolectric.buildActivity(ReplayActivity::class.java, intent).setup().get()
        // The replay screen lists the two replays or highlights taken from the grid under All.
        assertEquals(2, replay.findViewById<RecyclerView>(R.id.recycler_view).adapter!!.itemCount)
    }

    @Test fun aReplayOpensItsVideo() {
        // Only url and id are passed; the activity must stay open and show its video_player view.
        val replay = open(ReplayActivity::class.java) { putExtra("url", "${server.host}/files/r.mp4"); putExtra("id", "9001") }
        assertTrue(!replay.isFinishing)
        assertNotNull(replay.findViewById<View>(R.id.video_player))
    }

    @Test fun searchShowsHotKeysResultsAndKeepsHistory() {
        val s = open(SearchMatchActivity::class.java)
        // Hot keys arrive from the server, so the test waits until the flow layout has children.
        idleUntil(4000) { s.findViewById<android.view.ViewGroup>(R.id.flowHotKey).childCount > 0 }
        assertTrue(texts(s.findViewById(R.id.flowHotKey)).contains("曼联"))
        search(s, "曼联")
        // The match's live rooms are found by its team name.
        idleUntil(4000) { texts(s.findViewById(R.id.viewPager)).contains("liuyang") }
        assertTrue(texts(s.findViewById(R.id.viewPager)).contains("liuyang"))
        assertEquals(View.VISIBLE, s.findViewById<View>(R.id.tabLayout).visibility)
        // A normal search is saved in the prefs key search_tag as history.
        assertTrue(PrefsUtil.getString(app, "search_tag", "")!!.contains("曼联"))
        // The nettools keyword opens NativeCheckAct instead of running a search, and it is not
        // added to the history.
        search(s, "nettools")
        assertNotNull(started(NativeCheckAct::class.java))
        assertTrue(!PrefsUtil.getString(app, "search_tag", "")!!.contains("nettools"))
    }

    @Test fun rules_noReplayDuringAVoiceCall() {
        // The app's in-call flag (set by VoiceCallActivity) carries the name privacyAccepted.
        com.jalroLia.serveros.core.App.privacyAccepted = true
        // App.privacyAccepted is static, so the finally block clears it even when an assertion
        // fails, which keeps later tests unaffected.
        try {
            val replay = Robolectric.buildActivity(ReplayActivity::class.java).setup().get()
            assertTrue(replay.isFinishing)
            assertEquals("语音通话不能观看视频", toastText())
        } finally { com.jalroLia.serveros.core.App.privacyAccepted = false }
    }

    @Test fun anArticleShowsWithRelatedNewsAndComments() {
        val n = open(NewsDetailsActivity::class.java) { putExtra("id", "5001") }
        idleUntil(4000) { texts(n.findViewById(R.id.recyclerView)).contains("精彩的比赛") }
        val shown = texts(n.findViewById(R.id.recyclerView))
        assertTrue(shown.toString(), shown.contains("曼联主场2比1力克利物浦"))
        assertTrue(shown.toString(), shown.contains("湖人加时险胜勇士"))
        assertTrue(shown.toString(), shown.contains("精彩的比赛"))
    }

    /**
     * Opens article 5001 and returns only after the comment 精彩的比赛 is listed, so callers act on a
     * loaded list.
     */
    private fun article(): NewsDetailsActivity {
        val n = open(NewsDetailsActivity::class.java) { putExtra("id", "5001") }
        idleUntil(4000) { texts(n.findViewById(R.id.recyclerView)).contains("精彩的比赛") }
        return n
    }

    @Test fun aCommentIsSentAndCounted() {
        // login() must come before article(); otherwise sending opens LoginActivity, as
        // rules_aCommentNeedsTextAndALogin shows.
        login()
        val n = article()
        n.type(R.id.et_comment, "好球")
        n.findViewById<View>(R.id.tv_send).performClick()
        idleUntil(4000) { texts(n.findViewById(R.id.recyclerView)).contains("张伟") }
        // posted checks that the comment request reached the server's consult_pachira endpoint.
        assertTrue(posted("consult_pachira"))
        // The article starts at 2 (see anArticlesCommentCountHoldsItsReplies), so one new comment
        // brings the count to 3.
        assertEquals("3", n.findViewById<TextView>(R.id.tv_comment_count).text.toString())
        assertTrue(texts(n.findViewById(R.id.recyclerView)).contains("张伟"))
        // Opening a second instance of the article shows the new comment, because the server kept
        // it.
        val again = article().findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(texts(again).toString(), texts(again).contains("好球"))
        // Expanding a comment (on the reopened article, whose list has loaded) loads its replies.
        val list = again
        texts(list)
        (0 until list.childCount).map { list.getChildAt(it) }.first { texts(it).contains("精彩的比赛") }.findViewById<View>(R.id.cl_expand).performClick()
        idleUntil(4000) { texts(list).contains("同意，下半场很精彩") }
        assertTrue(texts(list).contains("同意，下半场很精彩"))
    }

    @Test fun rules_aCommentNeedsTextAndALogin() {
        // No login here. The first tap has empty text and only toasts; the second has text and
        // opens LoginActivity instead.
        val n = article()
        n.findViewById<View>(R.id.tv_send).performClick()
        assertEquals("请输入评论", toastText())
        n.type(R.id.et_comment, "好球")
        n.findViewById<View>(R.id.tv_send).performClick()
        assertNotNull(started(com.jalroLia.serveros.module.login.LoginActivity::class.java))
        // Waits 500 ms so a stray request would have time to land before the check that nothing
        // was posted.
        idle(500)
        assertTrue(!posted("consult_pachira"))
    }

    @Test fun likingAnArticleCountsIt() {
        login()
        val n = article()
        n.findViewById<View>(R.id.ll_like).performClick()
        idleUntil(4000) { n.findViewById<View>(R.id.ll_like).isSelected }
        assertTrue(n.findViewById<View>(R.id.ll_like).isSelected)
        // One like brings the shown count to 13, and the server's first news item records the same
        // 13.
        assertEquals("13", n.findViewById<TextView>(R.id.tv_like_count).text.toString())
        assertEquals(13, server.state.getJSONArray("news").getJSONObject(0).getIntValue("likes"))
    }

    @Test fun aShortVideoOpensItsCommentSheet() {
        // The player reads its article from MemoryCacheData by index, so the cache is seeded with
        // one bean at index 0.
        MemoryCacheData.getINSTANCE().news = listOf(NewsBean().apply { id = "5001"; title = "曼联主场2比1力克利物浦"; comments = "1"; video_url = "${server.host}/files/n5001.mp4" })
        val v = open(NewsVideoPlayerAct::class.java) { putExtra("index", 0) }
        // Waits for the detail request for 5001; the comment count of 1 comes from the seeded
        // bean.
        idleUntil(3000) { server.log.any { it.startsWith("GET /v3/consult_detail?id=5001") } }
        assertEquals("1", v.findViewById<TextView>(R.id.tvCommentCount).text.toString())
        v.findViewById<View>(R.id.llComment).performClick()
        val sheet = started(CommentListActivity::class.java)!!
        assertEquals("5001", sheet.getStringExtra("id"))
        val c = Robolectric.buildActivity(CommentListActivity::class.java, sheet).setup().get()
        idleUntil(4000) { texts(c.findViewById(R.id.commentListView)).contains("精彩的比赛") }
        assertTrue(texts(c.findViewById(R.id.commentListView)).contains("精彩的比赛"))
    }

    @Test fun theMatchScreensAnalystTabLoadsTheAnalysisPage() {
        // The type and id extras become the analysis page's query: with type 1 and id 3001 the URL
        // ends in analysis?type=1&id=3001.
        val match = open(MatchActivity::class.java) { putExtra("id", "3001"); putExtra("type", "1"); putExtra("state", "2") }
        val tabs = match.findViewById<TabLayout>(R.id.tabLayout)
        (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.first { it.text == app.getString(R.string.string_analyst) }.select()
        idle(500)
        assertEquals(server.h5Url + "analysis?type=1&id=3001", match.findViewById<LoadWebView>(R.id.webView).webView.url)
    }

    @Test fun theLineCheckAppliesTheChosenSource() {
        // Tapping tvRight on NativeCheckAct opens HostCheckWebAct, which loads the bundled
        // checkHost.html asset.
        val h = tapInto(open(NativeCheckAct::class.java).findViewById(R.id.tvRight), HostCheckWebAct::class.java)
        assertEquals("域名检测", h.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals("file:////android_asset/checkHost.html", h.findViewById<X5WebView>(R.id.webView).url)
        // The page reports the best line through its bridge; the app then talks to that host.
        val before = AppUrls.apiBaseUrl
        h.JsBridge().onDomainCheckFinished("{\"default_config_url\":\"\",\"default_source\":{\"api_urls\":\"https://line2.example/v3/\"}}")
        // The value is read first, then also() restores the old base URL, so the check uses the
        // value set by the bridge and later tests get the original.
        assertEquals("https://line2.example/v3/", AppUrls.apiBaseUrl.also { AppUrls.apiBaseUrl = before })
    }

    /** The soft keyboard (280 dp) as on a phone: the window's visible frame ends above it, and below the status bar. */
    @org.robolectric.annotation.Implements(className = "com.android.internal.policy.DecorView", isInAndroidSdk = false)
    class Keyboard : org.robolectric.shadows.ShadowViewGroup() {
        /**
         * Takes the real frame, moves its top down by the system status_bar_height, and moves its
         * bottom up by height. With height 0 only the status bar is removed.
         */
        @org.robolectric.annotation.Implementation override fun getWindowVisibleDisplayFrame(rect: android.graphics.Rect) { super.getWindowVisibleDisplayFrame(rect)
            rect.top += android.content.res.Resources.getSystem().run { getDimensionPixelSize(getIdentifier("status_bar_height", "dimen", "android")) }; rect.bottom -= height }
        /**
         * Static and 0 by default; a test sets it in pixels to simulate an open keyboard.
         */
        companion object { var height = 0 }
    }

    /**
     * The Keyboard shadow applies only to this test, through its Config.
     */
    @Test @org.robolectric.annotation.Config(shadows = [Keyboard::class]) fun aCommentIsSentWithTheKeyboardUp() {
        login()
        val c = open(CommentListActivity::class.java) { putExtra("id", "5001"); putExtra("comments", "1") }
        c.findViewById<EditText>(R.id.et_comment).setText("好球")
        // 280 dp converted to pixels; at density 3.0 this is 840 px.
        Keyboard.height = (280 * c.resources.displayMetrics.density).toInt()
        // A new layout pass lets the activity react to the smaller visible frame.
        c.window.decorView.requestLayout()
        idle(500)
        // 发送 is on the row and above the keyboard, where a finger can reach it.
        val send = c.findViewById<View>(R.id.tv_send)
        val at = IntArray(2).also { send.getLocationInWindow(it) }
        // tv_send must have a width and its right edge must fit inside the window.
        assertTrue("${send.width} at ${at.toList()}", send.width > 0 && at[0] + send.width <= c.window.decorView.width)
        // The button's bottom must sit at or above the top edge of the keyboard.
        assertTrue("${at.toList()}", at[1] + send.height <= c.window.decorView.height - Keyboard.height)
        send.performClick()
        idleUntil(4000) { texts(c.findViewById(R.id.commentListView)).contains("好球") }
        assertTrue(posted("consult_pachira"))
        assertTrue(texts(c.findViewById(R.id.commentListView)).contains("好球"))
    }

    /**
     * Taps the same highlight twice. The second replay list must still hold 2 items, with no
     * duplicates, and mark only the tapped one.
     */
    @Test fun aReopenedReplayListsEachReplayOnceAndMarksTheTappedOne() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleUntil(8000) { (main.findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.itemCount ?: 0) > 1 }
        val grid = main.findViewById<RecyclerView>(R.id.recyclerView)
        lateinit var list: RecyclerView
        repeat(2) {
            texts(grid)
            (1 until grid.childCount).map { grid.getChildAt(it) }.first { "湖人 vs 凯尔特人 精彩集锦" in texts(it) }.performClick()
            // The first replay screen is closed as the system closes it, without its own finish.
            val replay = Robolectric.buildActivity(ReplayActivity::class.java, started(ReplayActivity::class.java)!!).setup()
            list = replay.get().findViewById(R.id.recycler_view)
            texts(list)
            // Only the first pass is destroyed; the second stays open so its list can be checked.
            if (it == 0) replay.pause().stop().destroy()
        }
        val marked = (0 until list.childCount).map { list.getChildAt(it) }.filter { it.findViewById<View>(R.id.selected_view).visibility == View.VISIBLE }
        assertEquals(2, list.adapter!!.itemCount)
        assertEquals(listOf("湖人 vs 凯尔特人 精彩集锦"), marked.map { it.findViewById<TextView>(R.id.title_text).text.toString() })
    }

    @Test fun aFoundAnchorShowsLiveAndOnlineAndOpensTheStream() {
        val s = open(SearchMatchActivity::class.java)
        search(s, "刘洋")
        // views[1] is the second page of the result pager, which holds the found anchors.
        val rv = s.views[1].findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil(4000) { texts(rv).contains("刘洋") }
        val row = (0 until rv.childCount).map { rv.getChildAt(it) }.first { texts(it).contains("刘洋") }
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.liveTag).visibility)
        assertEquals("在线", row.findViewById<TextView>(R.id.tvOnlineState).text.toString())
        row.performClick()
        // Tapping the anchor's row opens that anchor's live room, id 3001.
        assertEquals("3001", started(LiveActivity::class.java)!!.getStringExtra("id"))
    }

    @Test fun aKeywordOfNoMatchFindsNothing() {
        val s = open(SearchMatchActivity::class.java)
        search(s, "女声")
        // Waits until the match_search request is logged, then idles 500 ms more so the empty
        // result can reach the UI.
        idleUntil(4000) { server.log.any { it.startsWith("GET /v3/match_search") } }
        idle(500)
        assertEquals(View.VISIBLE, s.findViewById<View>(R.id.tvEmpty).visibility)
        assertEquals(View.GONE, s.findViewById<View>(R.id.tabLayout).visibility)
    }

    @Test fun anArticlesCommentCountHoldsItsReplies() {
        val n = article()
        // A fresh article shows 2, which the test's name reads as its comments counted together
        // with their replies.
        assertEquals("2", n.findViewById<TextView>(R.id.tv_comment_count).text.toString())
    }
}
