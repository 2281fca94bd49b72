/*
 * Serves as the RequestListener for the bitmap preload started after a successful bucket send.
 * Both methods return false, which tells Glide the event was not consumed, so Glide's own target
 * handling still runs whether the load fails or succeeds.
 */
package com.jalroLia.serveros.server

import android.graphics.Bitmap
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

// Glide listener for image preloading; leaves all handling to Glide.
class ImageLoadListener : RequestListener<Bitmap> {
    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Bitmap>?,
        isFirstResource: Boolean
    ): Boolean {
        return false
    }

    override fun onResourceReady(
        resource: Bitmap?,
        model: Any?,
        target: Target<Bitmap>?,
        dataSource: DataSource?,
        isFirstResource: Boolean
    ): Boolean {
        return false
    }
}
