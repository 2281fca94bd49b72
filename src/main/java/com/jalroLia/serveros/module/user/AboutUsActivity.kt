/*
 * Shows the app name and version, offers a manual update check, and opens NativeCheckAct after a
 * quick double tap on the logo. The activity registers with EventBus in initListeners and
 * unregisters in onDestroy, so downApkEvent receives download results only while the screen
 * exists. A tap on the underlined text calls checkUpdate. It shows the TransLayout loading state,
 * fetches UpdateData and, when the server version is newer, builds the UpgradeDialog kept in
 * updateDialog. The dialog's update button starts downloadApk, and later DownloadResult events
 * either move that same dialog's progress or dismiss it.
 */
package com.jalroLia.serveros.module.user

import android.annotation.SuppressLint
import android.os.SystemClock
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import org.lorletix.cytrituu.R
import app.dialog.UpgradeDialog
import app.event.DownloadResult
import app.base.callback.AppUpdater
import app.base.callback.ObjectCallback
import app.base.callback.UrlChecker
import app.util.CommonUtils
import com.jalroLia.serveros.core.BaseAct
import com.jalroLia.serveros.entity.UpdateData
import com.jalroLia.serveros.module.other.NativeCheckAct
import com.jalroLia.serveros.net.OkClientHelper
import com.jalroLia.serveros.widget.TransLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class AboutUsActivity : BaseAct() {

    override fun getLayoutId(): Int {
        return R.layout.activity_about_us
    }

    @SuppressLint("SetTextI18n")
    override fun initListeners() {
        EventBus.getDefault().register(this)
        // The title joins the app name and the installed version name with a " v" prefix, for
        // example "Name v1.2.3" for version name 1.2.3.
        val title = "${resources.getString(R.string.app_name)} v${CommonUtils.getAppVersionName(this)}"
        findViewById<TextView>(R.id.tv_version).text = title
    }

    override fun initData() {
        findViewById<RelativeLayout>(R.id.qs_back).setOnClickListener { onBackClick(it) }
        findViewById<TextView>(R.id.tv_about).setOnClickListener { onCheckUpdateClick(it) }
        findViewById<ImageView>(R.id.img_logo).setOnClickListener { onLogoDoubleClick(it) }
    }

    override fun initViews() {
        setStatusBarDarkMode(true)
        val s = getString(R.string.check_update)
        val span = SpannableString(s)
        // The span covers indices 0 to length, so the whole label is underlined; the exclusive
        // flags keep text inserted at either edge from being underlined.
        span.setSpan(UnderlineSpan(), 0, span.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.tv_about).text = span
    }

    fun onBackClick(view: View) {
        finish()
    }

    /**
     * 600 毫秒内两次点击 Logo 打开 NativeCheckAct
     */
    private var lastClickTime: Long = 0

    fun onLogoDoubleClick(view: View) {
        val now = SystemClock.elapsedRealtime()
        // A zero lastClickTime means no first tap is waiting. With taps at 10,000 and 10,500 ms
        // the gap is 500, so the screen opens; with 10,000 and 10,700 the second tap just becomes
        // the new first tap.
        if (lastClickTime > 0 && now - lastClickTime <= 600) {
            // Clearing the time makes a third quick tap begin a new pair instead of opening the
            // screen again.
            lastClickTime = 0
            startActivity<NativeCheckAct>()
        } else {
            lastClickTime = now
        }
    }

    fun onCheckUpdateClick(view: View) {
        checkUpdate(0)
    }

    private var updateDialog: UpgradeDialog? = null

    fun checkUpdate(type: Int) {
        val vcenter = findViewById<TransLayout>(R.id.trans_layout)
        // The loading view stays up until one of the callbacks below calls showContent.
        vcenter.showLoading()
        val url = "get_version" + (if ("qsTuiguang".isEmpty()) "" else "?channel=qsTuiguang")
        OkClientHelper.get(this, url, UpdateData::class.java, object : ObjectCallback {
            override fun onError(data: Any?) {
                // A failed request only restores the content, with no message.
                vcenter.showContent()
            }

            override fun onSuccess(o: Any?) {
                (o as UpdateData).let {
                    // A response without data is reported the same way as an up-to-date version.
                    if (it.data != null) {
                        // Versions are compared part by part as numbers. A dialog is
                        // offered only when the server version is newer than the installed version
                        // name, e.g. "1.10.0" after "1.9.0".
                        val verThan = CommonUtils.compareVersion(it.data.ver, CommonUtils.getAppVersionName(this@AboutUsActivity))
                        if (verThan > 0) {
                            updateDialog = UpgradeDialog(this@AboutUsActivity).setData(it.data.state, it.data.content,
                                    it.data.ver, it.data.force_ver, it.data.url, false)
                            // Ignore closes nothing here. Cancel cancels requests tagged with the
                            // download URL. Any other button starts the download when a URL is
                            // present.
                            updateDialog?.setClickListener { view ->
                                if (view.id == R.id.tv_update_ignore) {
                                    return@setClickListener
                                } else if (view.id == R.id.tv_update_cancel) {
                                    OkClientHelper.cancelByTag(it.data.url)
                                } else if (!TextUtils.isEmpty(it.data.url)) {
                                    downloadApk(it.data.url, it.data.ver, it.data.md5_sign)
                                } else {
                                    showToast("下载失败")
                                }
                            }
                            updateDialog?.show()
                        } else {
                            showToast("已是最新版本")
                        }
                    } else {
                        showToast("已是最新版本")
                    }
                }
                // This runs after every success branch, including the one that shows the dialog.
                vcenter.showContent()
            }
        })
    }

    fun downloadApk(downloadUrl: String, version: String, md5: String) {
        // A URL that is not a network URL closes the dialog without any toast.
        if (!UrlChecker.isNetworkUrl(downloadUrl)) {
            if (updateDialog != null && updateDialog?.isShowing == true) {
                updateDialog?.dismiss()
            }
            return
        }
        showToast("正在下载")
        // The application context is passed, so the download call does not hold this activity.
        AppUpdater.downloadApk(applicationContext, downloadUrl, version, md5)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun downApkEvent(result: DownloadResult) {
        // Type 1 results move the open dialog's progress. Type 3 results close it unless the
        // dialog's own type is 1.
        if (result.type == 1) {
            if (updateDialog != null && updateDialog?.isShowing == true) {
                // Progress is read as a fraction, so 1.0 or more resets the dialog's selection
                // before the final progress update.
                if (result.progress >= 1.0) {
                    updateDialog?.resetSelected()
                }
                updateDialog?.updateProgress(result.progress)
            }
        } else if (result.type == 3) {
            if (updateDialog != null && updateDialog?.isShowing == true && updateDialog?.type != 1) {
                updateDialog?.dismiss()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here matches the registration in initListeners, so no events reach a
        // destroyed activity.
        EventBus.getDefault().unregister(this)
    }

}
