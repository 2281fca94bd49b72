package com.jalroLia.serveros.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import java.io.File

/**
 * Thumbnail of a picture or video message. The local file is shown when it exists on this
 * device, else the remote [url]; [loadPath] is what was loaded last (null before any load).
 */
class MsgThumbImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    var loadPath: String? = null
        private set

    /** Picture message: an animated picture plays when [isAuto] is true, else its first frame shows. */
    fun loadImage(url: String?, localPath: String?, placeholder: Int, isAuto: Boolean) {
        val source = pick(url, localPath) ?: run { setImageResource(placeholder); return }
        loadPath = source
        val options = RequestOptions().placeholder(placeholder).error(placeholder).centerCrop()
        if (isAuto) {
            Glide.with(context).load(source).apply(options).into(this)
        } else {
            Glide.with(context).asBitmap().load(source).apply(options).into(this)
        }
    }

    /** Video message: the first frame of the local video or the remote cover [url]. */
    fun loadThumb(url: String?, localPath: String?, placeholder: Int, isAuto: Boolean) {
        loadImage(url, localPath, placeholder, isAuto)
    }

    private fun pick(url: String?, localPath: String?): String? =
        if (!localPath.isNullOrEmpty() && File(localPath).exists()) localPath
        else if (!url.isNullOrEmpty()) url
        else null
}
