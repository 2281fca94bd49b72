package com.jalroLia.serveros.module.chat

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ProgressBar
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import f.d.a.r.g_2
import f.d.a.r.k.i_2

/**
 * Used for gif loads. It hides the progress bar on both success and failure so it never stays
 * spinning, returns false from both, and leaves the view alone.
 */
internal class ProgressHideListener(private val progressBar: ProgressBar) :
    g_2<Drawable> {
    override fun c(
        drawable: Drawable?,
        model: Any?,
        target: i_2<Drawable>?,
        dataSource: DataSource?,
        isFirstResource: Boolean
    ): Boolean {
        progressBar.visibility = View.GONE
        return false
    }

    override fun b(
        e: GlideException?,
        model: Any?,
        target: i_2<Drawable>?,
        isFirstResource: Boolean
    ): Boolean {
        progressBar.visibility = View.GONE
        return false
    }
}
