/*
 * Shows quoted text passed in the "content" extra, with emoji rendering, over a transparent status
 * bar; tapping the close icon or the text itself clears the text's focus and closes the screen
 * without a transition animation.
 */
package com.jalroLia.serveros.module.other

import android.os.Bundle
import android.view.View
import com.jalroLia.serveros.core.SuperActivity
import org.lorletix.cytrituu.R
import kotlinx.android.synthetic.main.activity_show_quote_txt.*

class ShowQuoteTxtAct : SuperActivity() {
    private fun onBackClick(v: View) {
        this.tvContent.clearFocus()
        finish()
    }

    private fun onTextClick(v: View) {
        this.tvContent.clearFocus()
        finish()
    }

    // Zero enter and exit animations make the screen vanish at once on every finish call.
    override fun finish() {
        super.finish()
        /// 隐藏和显示的activity
        overridePendingTransition(0, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStatusBarTransparent()
        setStatusBarDarkMode(true)
        setContentView(R.layout.activity_show_quote_txt)
        val txt = intent.getStringExtra("content")
        tvContent.applyEmojiText(txt)
        iv_close.setOnClickListener {
            this.onBackClick(it)
        }
        tvContent.setOnClickListener {
            this.onTextClick(it)
        }
    }
}
