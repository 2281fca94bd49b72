/*
 * Shows an avatar loaded with Glide and cropped to a circle, and remembers the uid it was loaded
 * for so callers can tell which user the image belongs to.
 */
package com.jalroLia.serveros.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import app.base.DrawableIds
import app.base.LayoutIds
import app.base.ViewIds
import app.chat.util.ChatMsgUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class CircleLayoutImage @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : BaseLayout(context, attrs, defStyleAttr) {

    var uid: String? = null
        private set

    private val image: ImageView
        get() = findViewById(ViewIds.image)


    fun loadAvatar(url: String, uid: String) {
        // uid is stored before the request starts, so it changes even if the image later fails to
        // load.
        this.uid = uid
        Glide.with(context).load(ChatMsgUtils.rewriteCdnUrl(url)).apply(RequestOptions().circleCrop()).apply(RequestOptions().placeholder(DrawableIds.defaultAvatar)).into(image)
    }


    override fun getLayoutId(): Int
        = LayoutIds.circleLayoutImage

}
