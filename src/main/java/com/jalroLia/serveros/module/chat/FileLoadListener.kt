/*
 * Decides, once Glide has downloaded a picture to a file, which of two views shows it.
 * onResourceReady hides the spinner and reads only the image's pixel size. It then either reloads
 * the file as a bitmap into the plain ImageView or hands it to the SubsamplingScaleImageView with
 * tiling, showing the chosen view and hiding the other. onLoadFailed only hides the spinner. Both
 * callbacks return false, so Glide carries on with its own handling of the request's target.
 */
package com.jalroLia.serveros.module.chat

import android.graphics.BitmapFactory
import android.graphics.PointF
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.ImageViewState
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import app.base.DrawableRes
import app.util.CommonUtils
import java.io.File

internal class FileLoadListener(
    private val progressBar: View,
    private val activity: ShowPicActivity,
    private val picView: ImageView,
    private val scaleImageView: SubsamplingScaleImageView
) : RequestListener<File> {
    override fun onResourceReady(
        file: File?,
        model: Any?,
        target: Target<File>?,
        dataSource: DataSource?,
        isFirstResource: Boolean
    ): Boolean {
        progressBar.visibility = View.GONE
        val options = BitmapFactory.Options()
        // With inJustDecodeBounds set, decodeFile allocates no pixels and only fills outWidth and
        // outHeight, so even a very large file is measured cheaply.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(file?.absolutePath, options)
        // Images up to twice the screen size go to the plain view, larger ones are tiled
        if (options.outWidth * 1.0f / CommonUtils.helper.getScreenWidth(activity) < 2
            && options.outHeight * 1.0f / CommonUtils.helper.getScreenHeight(
                activity
            ) < 2
        ) {
            // Example: on a 1080x1920 screen, a 2000x3000 image gives ratios of 1.85 and 1.56.
            // Both are under 2, so it lands here. A 2400x1000 image gives 2.22 on width and goes
            // to the tiled branch instead.
            picView.visibility = View.VISIBLE
            scaleImageView.visibility = View.GONE
            val builder = Glide.with(activity)
                .applyDefaultRequestOptions(RequestOptions().override(Int.MIN_VALUE))
                .asBitmap()
            builder
                .apply(RequestOptions()
                    .error(DrawableRes.imagePlaceholder)
                    .placeholder(DrawableRes.imagePlaceholder))
                .load(file)
                .into(picView)
        } else {
            scaleImageView.visibility = View.VISIBLE
            picView.visibility = View.GONE
            // Tiling lets the view decode only the region that is visible at the current zoom. The
            // orientation in the initial state comes from the file path through getImageRotation.
            scaleImageView.setImage(
                ImageSource.uri(file!!.absolutePath).tiling(true),
                ImageViewState(
                    0f,
                    PointF(),
                    file.absolutePath.getImageRotation()
                )
            )
        }
        return false
    }

    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<File>?,
        isFirstResource: Boolean
    ): Boolean {
        progressBar.visibility = View.GONE
        return false
    }
}
