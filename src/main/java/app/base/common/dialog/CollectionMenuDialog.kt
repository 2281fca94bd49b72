/*
 * Builds a confirm dialog for forwarding one collected message. Callers chain setData and
 * setOnForwardListener first, since initViews reads item, avatar and name when it binds the views.
 * Pictures and videos get an image preview loaded through the CDN-rewritten address, and every
 * other type gets a line of text. Send passes the tapped view to the listener and then dismisses;
 * cancel only dismisses.
 */
package app.base.common.dialog

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.base.LayoutIds
import app.base.StyleIds
import app.base.ViewIds
import app.base.frag.BaseDialog
import app.chat.util.ChatMsgUtils
import com.jalroLia.serveros.db.CollectionMsgBean
import com.bumptech.glide.Glide

/**
 * Confirms sending a collected message to the current chat: shows the chat's avatar and name and
 * a preview of the item; "send" hands the view to the forward listener.
 */
class CollectionMenuDialog(context: Context) : BaseDialog(context, StyleIds.commonDialog) {
    /**
     * A null item leaves the content type null, which falls through to the general "[收藏]" label.
     */
    private var item: CollectionMsgBean? = null
    private var avatar: String? = null
    private var name: String? = null
    private var forwardListener: ((View?) -> Unit)? = null

    fun setData(item: CollectionMsgBean, avatar: String?, name: String?): CollectionMenuDialog {
        this.item = item
        this.avatar = avatar
        this.name = name
        return this
    }

    fun setOnForwardListener(listener: (View?) -> Unit): CollectionMenuDialog {
        forwardListener = listener
        return this
    }

    override fun getLayoutId(): Int = LayoutIds.dialogCollectionMenu

    override fun initViews() {
        findViewById<TextView>(ViewIds.tvName).text = name.orEmpty()
        // A null or empty avatar skips the Glide load, so the image view keeps whatever the layout
        // gives it.
        if (!avatar.isNullOrEmpty()) {
            Glide.with(context).load(ChatMsgUtils.rewriteCdnUrl(avatar)).into(findViewById<ImageView>(ViewIds.ivAvatar))
        }
        val type = item?.content_type
        val preview = findViewById<TextView>(ViewIds.tvContent)
        val image = findViewById<ImageView>(ViewIds.ivImage)
        // Both img and video treat content as an image address to load, and they hide the text
        // preview.
        if (type == "img" || type == "video") {
            image.visibility = View.VISIBLE
            preview.visibility = View.GONE
            Glide.with(context).load(ChatMsgUtils.rewriteCdnUrl(item?.content)).into(image)
        } else {
            image.visibility = View.GONE
            // Only txt shows the message text itself; file, audio and any unknown type get a fixed
            // bracketed label.
            preview.text = when (type) {
                "txt" -> item?.content.orEmpty()
                "file" -> "[文件]"
                "audio" -> "[语音]"
                else -> "[收藏]"
            }
        }
        findViewById<View>(ViewIds.tvCancel).setOnClickListener { dismiss() }
        // The listener runs before dismiss and receives the send button's view.
        findViewById<View>(ViewIds.tvSend).setOnClickListener {
            forwardListener?.invoke(it)
            dismiss()
        }
        adjustWindowWidth()
    }
}
