/*
 * Wraps an X5WebView in a LinearLayout together with a loading overlay, both inflated from a
 * layout in the constructor, and registers this view as the web view's progress listener. The
 * overlay is visible while progress is below 100 and is hidden at exactly 100. Callers can load a
 * URL or reach the inner web view through getmWebView.
 */
package com.jalroLia.serveros.widget.x5webview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.jalroLia.serveros.widget.X5WebView;

import app.base.main.widget.web.WebViewScheduleListener;
import app.base.ViewIds;
import app.base.LayoutIds;

public class WorldCupLoadWebView extends LinearLayout implements WebViewScheduleListener {

    public View loadingView;
    public X5WebView webView;
    public Context context;

    public WorldCupLoadWebView(Context context) {
        this(context, null);
    }

    public WorldCupLoadWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WorldCupLoadWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Keeps the constructor's context in a public field, separate from getContext().
        this.context = context;
        initViews();
        // bindSchedule dereferences webView, so it must follow initViews.
        bindSchedule();
    }

    public final void initViews() {
        View view = View.inflate(getContext(), LayoutIds.layout_world_cup_load_web_view, null);
        webView = (X5WebView) view.findViewById(ViewIds.web_view);
        loadingView = view.findViewById(ViewIds.loading_view);
        addView(view);
    }

    public final void bindSchedule() {
        webView.setWebViewSchedule(this);
    }

    @Override
    public void onProgressChanged(int scrollY) {
        // Any value other than exactly 100 keeps the overlay shown, so a page stuck at 99 never
        // hides it.
        if (scrollY != 100) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.GONE);
        }
    }

    public X5WebView getmWebView() {
        return webView;
    }

    public void setUrlAddress(String url) {
        // A null or empty URL returns early and leaves the current page as it is.
        if (webView == null || TextUtils.isEmpty(url))
            return;

        webView.loadUrl(url);
    }

}
