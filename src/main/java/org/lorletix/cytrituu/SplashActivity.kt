/*
 * Splash screen that holds back the main screen until privacy consent is given and a status
 * request returns, then passes launch data on. While privacy_status is false, a PrivacyDialog is
 * shown. Agreeing initializes the app process and requests the chat status, and denying closes the
 * screen. Whether that request succeeds or fails, the round progress view is shown and started,
 * and its click or end event calls enterMain. enterMain and revealAdView share the hasNavigated
 * flag, so MainActivity is launched at most once and the progress is not restarted after leaving.
 */
package org.lorletix.cytrituu

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import app.base.callback.ObjectCallback
import app.base.frag.AppConfig
import app.ui.binding.RoundProgressBinding
import app.dialog.PrivacyDialog
import app.util.CacheHelper
import app.util.FileUtils
import app.util.PrefsUtil
import app.base.callback.OnEndListener
import com.mob.pushsdk.MobPushUtils
import com.jalroLia.serveros.core.BaseEmptyActivity
import com.jalroLia.serveros.entity.AppChatStatusData
import com.jalroLia.serveros.module.MainActivity
import com.jalroLia.serveros.net.OkClientHelper
import org.jetbrains.anko.internals.AnkoInternals

@SuppressLint("CustomSplashScreen")
class SplashActivity : BaseEmptyActivity() {

    /** 是否已执行跳转，防止重复进入主界面 */
    private var hasNavigated = false
    private var pushData: String? = null

    override fun getLayoutId() = R.layout.activity_splash

    /**
     * Binds to the first child of the content view, so the layout root must match
     * RoundProgressBinding; being lazy, it resolves on first use, which must come after the layout
     * is inflated.
     */
    private val binding: RoundProgressBinding by lazy {
        RoundProgressBinding.bind((findViewById<ViewGroup>(android.R.id.content)).getChildAt(0))
    }

    override fun initListeners() {
        binding.progress.setOnClickListener { enterMain() }
        binding.progress.setOnEndListener(object : OnEndListener {
            override fun onEnd() {
                enterMain()
            }
        })
    }

    private fun enterMain() {
        // A tap and the end event can both arrive; the flag set below makes the later call return
        // early, and a finishing or destroyed activity never launches.
        if (hasNavigated || isFinishing || isDestroyed) return
        hasNavigated = true
        binding.progress.stop()
        launchMainActivity()
    }

    override fun initViews() {
        val decorView = window.decorView
        // 隐藏状态栏和导航栏（沉浸式）
        decorView.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        // The timestamp is rewritten on every launch for as long as privacy_status stays false.
        if (!PrefsUtil.getBoolean(this, "privacy_status", false)) {
            PrefsUtil.putLong(this, "first_day_open_time", System.currentTimeMillis())
            PrivacyDialog(this).setOnChoiceListener(::onPrivacyChoice).show()
        } else {
            fetchChatStatus(0)
        }
    }


    override fun initData() {
    }

    private fun onPrivacyChoice(view: View) {
        when (view.id) {
            R.id.tvAgree -> agreePrivacy()
            R.id.tvDenial -> finish()
        }
    }

    private fun agreePrivacy() {
        AppConfig.initAppProcess(this)
        fetchChatStatus(0)
    }

    private fun fetchChatStatus(delayTime: Int = 0) {
        val applicationContext: Context = applicationContext
        OkClientHelper.getAsync(applicationContext, "chatroom_status?channel=qsTuiguang", AppChatStatusData::class.java, object : ObjectCallback {
            // runOnUiThread is used because revealAdView touches views.
            override fun onError(data: Any?) = runOnUiThread(::revealAdView)

            override fun onSuccess(data: Any?) {
                val res = data as AppChatStatusData
                // Only a 200 code with non-null data updates the cache and VIP flag: status 0 sets
                // VIP true, and any other status sets it false.
                if (res.code == 200) {
                    res.data?.let {
                        CacheHelper.put(this@SplashActivity.applicationContext, "app_cache_status", it)
                        AppConfig.setVip(it.status == 0)
                    }
                }
                // Reached for any parsed response, so a non-200 answer still lets the user
                // continue, the same as onError.
                runOnUiThread(::revealAdView)
            }
        })
    }

    private fun revealAdView() {
        // Keeps a late network reply from restarting the progress after navigation or teardown.
        if (hasNavigated || isFinishing || isDestroyed) return
        binding.progress.visibility = View.VISIBLE
        binding.progress.start()
    }

    override fun onDestroy() {
        binding.progress.stop()
        super.onDestroy()
    }

    private fun launchMainActivity() {
        runCatching { pushData = MobPushUtils.parseMainPluginPushIntent(intent).toString() }
        // If this activity is not the task root and was started by a launcher MAIN intent, it
        // finishes without opening MainActivity, so a launcher tap onto an existing task does not
        // stack a second main screen.
        if (!isTaskRoot) {
            val intent: Intent? = intent
            val action = intent?.action
            if (intent != null && intent.hasCategory("android.intent.category.LAUNCHER")
                && "android.intent.action.MAIN" == action
            ) {
                finish()
                return
            }
        }
        var shareText: String? = null
        var filePath: String? = null
        val action = intent.action
        val type = intent.type
        // For text/plain the EXTRA_TEXT is read. Any other type resolves the EXTRA_STREAM Uri to a
        // path, so image/png gives a filePath and a null shareText.
        if (Intent.ACTION_SEND == action && type != null) {
            try {
                val fileUri: Uri? = intent.getParcelableExtra(Intent.EXTRA_STREAM)
                if ("text/plain" == type) {
                    shareText = intent.getStringExtra(Intent.EXTRA_TEXT)
                } else filePath = FileUtils.getPath(this, fileUri)
            } catch (e: Exception) {
                shareText = null
                if (TextUtils.isEmpty(null)) {
                    if ("text/plain" == type) shareText = intent.getStringExtra(Intent.EXTRA_TEXT)
                }
            }
        }
        // Null values are passed as extras too, and type is forwarded even when the action is not
        // ACTION_SEND.
        AnkoInternals.internalStartActivity(
            this,
            MainActivity::class.java,
            arrayOf(
                "pushData" to pushData,
                "sharePath" to filePath,
                "type" to type,
                "shareText" to shareText,
            )
        )
        // Finishing removes the splash, so pressing back from the main screen does not return
        // here.
        finish()
    }
}
