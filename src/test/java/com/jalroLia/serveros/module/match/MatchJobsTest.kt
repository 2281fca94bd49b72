/*
 * Drives MainActivity and LiveActivity under Robolectric and checks what they show against the
 * JSON state and request log of the server object inherited from JobsBase. Helpers log in through
 * LoginActivity, open the Match tab on its All filter, and find a football row by tournament id.
 * Every UI step is followed by an idle call before views or the server log are read. The tests
 * check the home feed's hot-match count and cache, and a live room's team names and score.
 */
package com.jalroLia.serveros.module.match

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.base.ViewIds
import org.lorletix.cytrituu.R
import app.util.PrefsUtil
import com.jalroLia.serveros.module.MainActivity
import com.jalroLia.serveros.module.TypeFragment
import com.jalroLia.serveros.module.live.LiveActivity
import com.jalroLia.serveros.module.login.LoginActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import com.jalroLia.serveros.module.JobsBase
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.LooperMode
import org.robolectric.annotation.RealObject
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowApplication
import stubs.server.AppServer
import java.time.Duration

/** Matches, live and home: the Match tab's football list, following, live scores, the home feed, a live room. */
class MatchJobsTest : JobsBase() {
    /**
     * Types the account and password, clicks the login row, idles 3000, then finishes the login
     * activity.
     */
    private fun logIn() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(ViewIds.etAccount).setText("zhangwei")
        login.findViewById<EditText>(ViewIds.etPwd).setText("123456")
        login.findViewById<View>(ViewIds.rlLogin).performClick()
        idle(3000)
        login.finish()
    }

    /** Opens the main screen on the Match tab, with today's football matches. */
    private fun openMatchTab(): RecyclerView {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle(1000)
        main.switchToType(TypeFragment.Match)
        idle(3000)
        // The list opens on the Hot filter; the user picks All.
        main.findViewById<View>(R.id.all_layout).performClick()
        idle(500)
        return main.findViewById(R.id.mc_list)
    }

    private fun row(list: RecyclerView, tournamentId: String): View {
        // A RecyclerView has no child views until it is measured and laid out. Without this,
        // childCount would be 0 and the search below would throw. The 4000-pixel height lets many
        // rows be bound at once, and a row past that height is not found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        // Maps the tournament id to its home_name_zh in server state. first throws
        // NoSuchElementException when no match has that id.
        val home = server.state.getJSONArray("matches").map { it as com.alibaba.fastjson2.JSONObject }
            .first { it.getString("tournament_id") == tournamentId }.getString("home_name_zh")
        // Rows are matched by home-team text. Rows without tv_home_name give null and never match,
        // and when two matches share a home name the earlier child wins.
        return (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(ViewIds.tv_home_name)?.text == home }
    }

    @Test fun theHomeFeedLoadsAndIsKept() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle(3000)
        // Log entries are compared by the "METHOD path" prefix, so a query string or path suffix
        // does not affect the check.
        assertTrue(server.log.any { it.startsWith("GET /v3/new_indexs") })
        // Hot matches are those with level 1. For example, if state holds 5 matches and 2 have
        // level 1, rvHotMatches must report 2 items.
        val hot = server.state.getJSONArray("matches").count { (it as com.alibaba.fastjson2.JSONObject).getIntValue("level") == 1 }
        assertEquals(hot, main.findViewById<RecyclerView>(R.id.rvHotMatches).adapter!!.itemCount)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.llHotMatches).visibility)
        // The empty default makes a missing cache entry fail the contains check.
        assertTrue(PrefsUtil.getString(app, "home_cached_data", "")!!.contains("hot_matches"))
    }

    @Test fun openingALiveMatchRoomLoadsItsDetail() {
        // All three extras are passed as strings. The names and score asserted below must be what
        // the room shows for match 3001.
        val intent = Intent(app, LiveActivity::class.java).putExtra("id", "3001").putExtra("type", "1").putExtra("state", "2")
        val room = Robolectric.buildActivity(LiveActivity::class.java, intent).setup().get()
        idle(2000)
        assertTrue(server.log.any { it.startsWith("POST /v3/get_match/") })
        assertEquals("曼联", room.findViewById<TextView>(ViewIds.tv_home_name).text.toString())
        assertEquals("利物浦", room.findViewById<TextView>(ViewIds.tv_away_name).text.toString())
        assertEquals("2:1", room.findViewById<TextView>(ViewIds.tv_score).text.toString())
    }
}
