/*
 * Loads a web page into WorldCupLoadWebView and exposes this activity to the page's JavaScript
 * under the name "Android". Through it the page can read the bar heights, close the screen or open
 * MatchActivity. initData builds the URL, the back key walks the web history first, and onDestroy
 * destroys the web view before calling super.
 */
package com.jalroLia.serveros.module.match

import android.content.Intent
import android.view.KeyEvent
import android.webkit.JavascriptInterface
import org.lorletix.cytrituu.R
import app.base.callback.AppUrls
import app.util.CommonUtils
import com.jalroLia.serveros.core.SuperStatusActivity
import com.jalroLia.serveros.widget.x5webview.WorldCupLoadWebView
import kotlinx.android.synthetic.main.activity_world_cup_layout.*
import org.json.JSONException
import org.json.JSONObject

class WorldCupActivity : SuperStatusActivity() {

    override fun getLayoutId(): Int = R.layout.activity_world_cup_layout

    override fun initData() {
        val host = intent.getStringExtra("host")
        val uri = intent.getStringExtra("uri")

        // A non-empty AppUrls.authToken becomes the base, with one trailing slash dropped before
        // uri is appended; otherwise the "host" extra is used.
        if (!AppUrls.authToken.isNullOrEmpty()) {
            if (AppUrls.authToken.endsWith("/")) {
                (world_cup_webView as? WorldCupLoadWebView)?.setUrlAddress(AppUrls.authToken.dropLast(1) + uri)
            } else {
                (world_cup_webView as? WorldCupLoadWebView)?.setUrlAddress(AppUrls.authToken + uri)
            }
        } else {
            (world_cup_webView as? WorldCupLoadWebView)?.setUrlAddress(host + uri)
        }

        // JavaScript can call only the methods marked @JavascriptInterface on this object.
        world_cup_webView?.getmWebView()?.addJavascriptInterface(this, "Android")
    }

    override fun initViews() {
        setStatusBarTransparent()
    }

    @JavascriptInterface
    fun getNavigationBarHeight(): Int = CommonUtils.getNavigationBarHeight(this)

    @JavascriptInterface
    fun getPhoneStatusBarHeight(): Int = CommonUtils.getStatusBarHeight(this)

    @JavascriptInterface
    fun worldNavigateBack() {
        finish()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back steps through the web history first, and default handling runs only when there is
        // nothing to go back to.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((world_cup_webView as? WorldCupLoadWebView)?.getmWebView()?.canGoBack() == true) {
                (world_cup_webView as? WorldCupLoadWebView)?.getmWebView()?.goBack()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    @JavascriptInterface
    fun getEventDetails(dataJson: String) {
        // A quick text check runs before parsing, and malformed JSON is swallowed by the catch
        // below.
        if (dataJson.isNullOrEmpty() || !dataJson.contains("tournament_id")) return
        try {
            val jsonObject = JSONObject(dataJson)
            // If a key is missing, "-1" is used for the id and "1" for the type.
            val tournamentId = jsonObject.optString("tournament_id", "-1")
            val type = jsonObject.optString("type", "1")
            startActivity(Intent(this, MatchActivity::class.java).apply {
                putExtra("id", tournamentId)
                putExtra("type", type)
            })
        } catch (ignored: JSONException) {
        }
    }

    override fun onDestroy() {
        (world_cup_webView as? WorldCupLoadWebView)?.getmWebView()?.destroy()
        super.onDestroy()
    }
}
