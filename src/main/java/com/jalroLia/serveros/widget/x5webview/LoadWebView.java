/*
 * Wraps an X5WebView in a LinearLayout with a loading overlay and a progress label, inflated from
 * a layout in the constructor. The constructor then registers this view as the web view's progress
 * listener. Progress below 100 shows the overlay with a percentage, and exactly 100 hides it.
 * setUrlAddress and destroyWebView forward to the inner web view.
 */
package com.jalroLia.serveros.widget.x5webview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalroLia.serveros.widget.X5WebView;

import app.base.main.widget.web.WebViewScheduleListener;
import app.base.ViewIds;
import app.base.LayoutIds;

public class LoadWebView extends LinearLayout implements WebViewScheduleListener {

    public View loadingView;
    public X5WebView webView;
    public TextView progressText;
    public boolean loadFinished = false;

    public LoadWebView(Context context) {
        this(context, null);
    }

    public LoadWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // initViews must run before bindSchedule, because bindSchedule uses the webView field that
        // initViews assigns.
        initViews();
        bindSchedule();
    }

    public final void initViews() {
        // The layout is inflated without a parent and then attached through addView, so it becomes
        // a child of this LinearLayout.
        View view = View.inflate(getContext(), LayoutIds.layout_load_web_view, null);
        loadingView = view.findViewById(ViewIds.load_progress_layout);
        webView = (X5WebView) view.findViewById(ViewIds.web_view);
        progressText = (TextView) view.findViewById(ViewIds.progress_text);
        addView(view);
    }

    public final void bindSchedule() {
        webView.setWebViewSchedule(this);
    }

    @Override
    public void onProgressChanged(int scrollY) {
        // Only exactly 100 hides the overlay; for example 99 keeps it visible and shows 99
        // followed by a percent sign.
        if (scrollY != 100) {
            loadingView.setVisibility(View.VISIBLE);
            progressText.setText("加载完成" + scrollY + "%");
        } else {
            loadingView.setVisibility(View.GONE);
        }
    }

    public void setUrlAddress(String url) {
        // A null web view, or a null or empty URL, is ignored without loading anything.
        if (webView == null || TextUtils.isEmpty(url))
            return;

        webView.loadUrl(url);
    }

    public void destroyWebView() {
        if (webView != null) {
            webView.destroy();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touch events pass through unchanged to the normal LinearLayout dispatch.
        return super.dispatchTouchEvent(ev);
    }

}
