/*
 * A Glide listener that only hides the given progress bar, whether the drawable load succeeds or
 * fails. Returning false in both callbacks leaves Glide to put the drawable or error image into
 * the target as usual. The picture viewer attaches it to GIF loads.
 */
package com.jalroLia.serveros.module.chat

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ProgressBar
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

internal class ProgressHideListener(private val progressBar: ProgressBar) :
    RequestListener<Drawable> {
    override fun onResourceReady(
        drawable: Drawable?,
        model: Any?,
        target: Target<Drawable>?,
        dataSource: DataSource?,
        isFirstResource: Boolean
    ): Boolean {
        progressBar.visibility = View.GONE
        return false
    }

    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>?,
        isFirstResource: Boolean
    ): Boolean {
        progressBar.visibility = View.GONE
        return false
    }
}
