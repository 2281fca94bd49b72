/*
 * Launch screen that first asks for privacy consent, then fetches chat-room status, shows a
 * countdown ring and hands off to MainActivity. initViews either shows the dialog or calls
 * fetchChatStatus. Both outcomes of that request call showProgress on the UI thread, and a tap on
 * the ring or the end of its animation calls proceedToMain. routeLaunchIntent then forwards push
 * and share data from the launching Intent as extras.
 */
package com.jalroLia.serveros.module

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.View
import app.base.ViewIds
import app.base.LayoutIds
import app.base.callback.OnEndListener
import app.base.callback.ObjectCallback
import app.base.frag.AppConfig
import app.dialog.PrivacyDialog
import app.util.CacheHelper
import app.util.FileUtils
import app.util.PrefsUtil
import com.mob.pushsdk.MobPushUtils
import com.jalroLia.serveros.core.BaseEmptyActivity
import com.jalroLia.serveros.entity.AppChatStatusData
import com.jalroLia.serveros.net.OkClientHelper
import com.jalroLia.serveros.widget.RoundProgressView
import org.jetbrains.anko.internals.AnkoInternals

@SuppressLint("CustomSplashScreen")
class SplashActivity : BaseEmptyActivity() {

    private var pushData: String? = null

    override fun getLayoutId() = LayoutIds.activitySplash

    override fun initViews() {
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        // privacy_status is only read here. While it is false, the first-open time is rewritten on
        // each launch that shows the dialog, and disagreeing closes the screen.
        if (!PrefsUtil.getBoolean(this, "privacy_status", false)) {
            // 第一次打开的时间
            PrefsUtil.putLong(this, "first_day_open_time", System.currentTimeMillis())
            PrivacyDialog(this).setClickListener { view ->
                if (view.id == ViewIds.tv_disagree) {
                    finish()
                } else if (view.id == ViewIds.tv_agree) {
                    onPrivacyAgreed()
                }
            }.show()
        } else {
            fetchChatStatus(0)
        }
    }

    /**
     * Set by proceedToMain and checked there and in showProgress, so a tap and the end event
     * cannot both start MainActivity and a late reply cannot restart the ring.
     */
    private var navigating = false

    override fun initListeners() {
        findViewById<RoundProgressView>(ViewIds.roundProgress).setOnClickListener {
            proceedToMain()
        }
        findViewById<RoundProgressView>(ViewIds.roundProgress).setOnEndListener(object : OnEndListener{
            override fun onEnd() {
                proceedToMain()
            }
        })
    }

    private fun proceedToMain() {
        if (navigating || isFinishing || isDestroyed) return
        navigating = true
        findViewById<RoundProgressView>(ViewIds.roundProgress).cancelAnimation()
        routeLaunchIntent()
    }

    private fun routeLaunchIntent() {
        try {
            // If parsing throws, pushData stays null; if it returns null, toString yields the text
            // "null".
            pushData = MobPushUtils.parseMainPluginPushIntent(intent).toString()
        } catch (t: Throwable) {}
        // When a launcher start lands in a task that already has activities, the splash just
        // closes so the existing task shows instead.
        if (!isTaskRoot) {
            val intent = intent
            if (intent != null) {
                val action = intent.action
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN == action) {
                    finish()
                    return
                }
            }
        }
        val action = intent.action
        val type = intent.type
        var sharePath: String? = null
        var shareText: String? = null
        // Only ACTION_SEND with a type is handled: plain text comes from EXTRA_TEXT, and anything
        // else is copied from EXTRA_STREAM to a file whose path is passed on.
        if (Intent.ACTION_SEND == action && type != null) {
            try {
                val uri = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
                if (type == "text/plain") {
                    shareText = intent.getStringExtra(Intent.EXTRA_TEXT)
                } else {
                    sharePath = FileUtils.saveUriToExternalFile(this, uri)
                }
            } catch (e: Exception) {
                if (TextUtils.isEmpty(sharePath)) {
                    if (type == "text/plain") {
                        shareText = intent.getStringExtra(Intent.EXTRA_TEXT)
                    }
                }
            }
        }
        // All four extras are always sent, null where missing, and finish keeps back navigation
        // from returning here.
        AnkoInternals.internalStartActivity(
            this, MainActivity::class.java,
            arrayOf(
                "pushData" to pushData,
                "sharePath" to sharePath,
                "type" to type,
                "shareText" to shareText
            )
        )
        finish()
    }

    /**
     * A 200 reply with data caches it under app_cache_status and sets AppConfig.isVip to whether
     * status equals 0. Any other reply, or an error, still shows the ring, so the splash never
     * stalls on the network.
     */
    private fun fetchChatStatus(index: Int) {
        val context = applicationContext
        OkClientHelper.getAsync(
            context,
            "chatroom_status?channel=qsTuiguang",
            AppChatStatusData::class.java,
            object : ObjectCallback {
                override fun onError(data: Any?) {
                    runOnUiThread { showProgress() }
                }

                override fun onSuccess(o: Any?) {
                    val data = o as AppChatStatusData
                    if (data.code == 200) {
                        val cacheData = data.data
                        if (cacheData != null) {
                            CacheHelper.put(context, "app_cache_status", cacheData)
                            AppConfig.isVip = cacheData.status == 0
                        }
                    }
                    runOnUiThread { showProgress() }
                }
            }
        )
    }

    private fun showProgress() {
        if (navigating || isFinishing || isDestroyed) return
        findViewById<RoundProgressView>(ViewIds.roundProgress).visibility = View.VISIBLE
        findViewById<RoundProgressView>(ViewIds.roundProgress).startAnimation()
    }

    /**
     * The app process is initialised only after consent and before the status request.
     */
    private fun onPrivacyAgreed() {
        AppConfig.initAppProcess(this)
        fetchChatStatus(0)
    }

    override fun onDestroy() {
        findViewById<RoundProgressView>(ViewIds.roundProgress).cancelAnimation()
        super.onDestroy()
    }

    override fun initData() {
    }
}
