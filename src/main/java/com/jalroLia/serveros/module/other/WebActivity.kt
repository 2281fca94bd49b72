/*
 * Displays a web page in x5WebView, with the header title and page address taken from the "title"
 * and "url" intent extras; the back icon closes it.
 */
package com.jalroLia.serveros.module.other

import android.view.View
import com.jalroLia.serveros.core.BaseAct
import org.lorletix.cytrituu.R
import kotlinx.android.synthetic.main.activity_web.*

class WebActivity : BaseAct() {

    private fun onBackClick(view: View) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The web view is destroyed when the activity goes away, releasing the page it holds.
        x5WebView.destroy()
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_web
    }

    override fun initData() {
        ivBack.setOnClickListener {
            this.onBackClick(it)
        }
    }

    override fun initViews() {
        setStatusBarDarkMode(true)
    }

    override fun initListeners() {
        tvTitle.text = intent.getStringExtra("title")
        x5WebView.loadUrl(intent.getStringExtra("url"))
    }

}
