/*
 * Configures a Tencent X5 WebView once in init and passes its load progress through a listener
 * field that can be replaced or cleared at any time. The web client keeps all navigation inside
 * this view.
 */
package com.jalroLia.serveros.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import app.base.main.widget.web.WebViewScheduleListener
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

/**
 * The app's web view (Tencent X5): JavaScript and DOM storage on, links open inside the view, and
 * the load progress goes to the listener set with [setWebViewSchedule].
 */
class X5WebView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : WebView(context, attrs, defStyleAttr) {

    private var scheduleListener: WebViewScheduleListener? = null

    init {
        @SuppressLint("SetJavaScriptEnabled")
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        // Wide viewport together with overview mode lays a page out at its declared width and
        // zooms out to fit the screen.
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        webViewClient = object : WebViewClient() {
            // Every link, whatever its scheme, is loaded in this view; returning true tells X5 the
            // call has handled it.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                view.loadUrl(url)
                return true
            }
        }
        webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // Progress runs 0 to 100; while no listener is set the value is dropped.
                scheduleListener?.onProgressChanged(newProgress)
            }
        }
    }

    /**
     * Null clears the listener.
     */
    fun setWebViewSchedule(listener: WebViewScheduleListener?) {
        scheduleListener = listener
    }
}
