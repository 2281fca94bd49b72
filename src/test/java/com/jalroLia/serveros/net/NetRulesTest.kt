/*
 * Checks the request rules that every network call relies on. ParamSignInterceptor encrypts a
 * request body in chunks of 501 characters. A token the server rejects must log the user out,
 * clearing both the token and the cached user.
 */
package com.jalroLia.serveros.net

import app.base.callback.ParamSignInterceptor
import app.util.CacheHelper
import app.util.PrefsUtil
import com.alibaba.fastjson2.JSON
import com.jalroLia.serveros.entity.user.ExtUserBean
import com.jalroLia.serveros.module.JobsBase
import com.jalroLia.serveros.module.MainActivity
import com.jalroLia.serveros.module.TypeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The transport rules every job rests on: the encrypted body and the 401 logout. */
class NetRulesTest : JobsBase() {
    @Test fun aPostBodyIsEncryptedIn501CharacterChunks() {
        val plain = "a".repeat(1100)
        // 1100 characters split into 501 + 501 + 98, which gives 3 chunks. No chunk may contain a
        // run of the plain text, and an empty body gives an empty JSON array.
        val chunks = JSON.parseArray(ParamSignInterceptor().encryptChunked(plain)).map { it.toString() }
        assertEquals(3, chunks.size)
        assertTrue(chunks.all { it.isNotEmpty() && !it.contains("aaaa") })
        assertEquals("[]", ParamSignInterceptor().encryptChunked(""))
    }

    @Test fun aTokenTheServerNoLongerKnowsLogsTheUserOut() {
        login()
        assertNotNull(CacheHelper.getObject(app, "userCache", ExtUserBean::class.java))
        // A token the server does not know, so the first request from the Me tab is rejected and
        // the app must clear the login.
        PrefsUtil.putString(app, "token", "stale")
        val main = open(MainActivity::class.java)
        main.switchFragment(TypeFragment.User)
        idleUntil(5000) { PrefsUtil.getString(app, "token", "") == "" }
        assertEquals("", PrefsUtil.getString(app, "token", ""))
        assertNull(CacheHelper.getObject(app, "userCache", ExtUserBean::class.java))
    }
}
