/*
 * Robolectric tests for the contacts list and a friend's profile, each starting with login() and
 * driving activities against the stub server through JobsBase helpers. The first test checks which
 * seeded friends the friend list shows and that one seeded user is left out. The second opens
 * 10002's profile and follows its send button into P2PActivity.
 */
package com.jalroLia.serveros.module.chat

import android.view.View
import android.widget.TextView
import com.jalroLia.serveros.module.JobsBase
import com.jalroLia.serveros.module.MainActivity
import com.jalroLia.serveros.module.contact.UserDetailsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.lorletix.cytrituu.R

/** Chat and contacts jobs, logged in as the seed's 10001 (张伟). */
class ChatJobsTest : JobsBase() {
    @Test fun contactsListShowsTheSeededFriends() {
        login()
        val main = open(MainActivity::class.java).also { idle(2000) }
        contactsPage(main)
        // The friend list fills only after the server answers, so the test waits for one expected
        // entry before it reads the rows. The first assertion's message adds the server's
        // friend-related log lines to help find a failure.
        idleUntil(5000) { texts(main.findViewById(R.id.friendList)).any { it.contains("刘洋") } }
        val shown = texts(main.findViewById(R.id.friendList))
        assertTrue(shown.toString() + server.log.filter { it.contains("friend") }, shown.any { it.contains("娜娜") })
        assertTrue(shown.toString(), shown.any { it.contains("王芳") })
        assertTrue(shown.toString(), shown.any { it.contains("刘洋") })
        assertTrue(shown.toString(), shown.none { it.contains("陈静") })
    }

    @Test fun aFriendsProfileLoadsAndOffersToChat() {
        login()
        val details = open(UserDetailsActivity::class.java) { putExtra("uid", "10002") }
        // The nickname arrives asynchronously, so the test waits for it before making any
        // visibility checks.
        idleUntil(4000) { details.findViewById<TextView>(R.id.tvNickname).text.toString() == "娜娜" }
        assertEquals("娜娜", details.findViewById<TextView>(R.id.tvNickname).text.toString())
        assertEquals(View.VISIBLE, details.findViewById<View>(R.id.tvSend).visibility)
        // A friend's profile shows tvSend and hides btnAction. Tapping tvSend must start
        // P2PActivity carrying both the uid and name extras.
        assertEquals(View.GONE, details.findViewById<View>(R.id.btnAction).visibility)
        details.findViewById<View>(R.id.tvSend).performClick()
        val next = started(P2PActivity::class.java)
        assertEquals("10002", next!!.getStringExtra("uid"))
        assertEquals("娜娜", next.getStringExtra("name"))
    }
}
