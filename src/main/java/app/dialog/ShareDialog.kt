/*
 * build and setOnConfirmListener only store values in fields. initViews later reads those fields
 * to fill the layout, so both should be called before the views are set up. Each entry of contacts
 * becomes one avatar ImageView, in order. The preview text comes either from singleMsgBean or,
 * when it is null, from shareCount.
 */
package app.dialog

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.base.frag.BaseDialog
import com.bumptech.glide.Glide
import com.jalroLia.serveros.entity.msg.MsgBean
import org.lorletix.cytrituu.R

/**
 * Forward confirmation: shows the avatars of the chosen chats (the name too when there is one),
 * a preview of the single message or "N messages", and a send button. The send listener runs
 * with the dialog still open; the caller dismisses it when the forward ends.
 */
class ShareDialog(context: Context) : BaseDialog(context, R.style.commonDialog) {
    private var singleMsgBean: MsgBean? = null
    /**
     * Avatar URLs, one per chosen chat, in the order shown. A null URL loads nothing, so the
     * placeholder drawable stays.
     */
    private var contacts: Array<out String?> = emptyArray()
    private var contactName: String? = null
    private var shareCount = 0
    /**
     * Only "group" selects the group placeholder; any other value uses the friend placeholder.
     */
    private var mode = "friend"
    /**
     * Read by position alongside contacts. It overrides the mode placeholder for each index it
     * covers.
     */
    private var defaultAvatars: List<Int>? = null
    private var confirmListener: View.OnClickListener? = null

    fun build(
        singleMsgBean: MsgBean?,
        contacts: Array<out String?>,
        contactName: String?,
        shareCount: Int,
        mode: String = "friend",
        defaultAvatars: List<Int>? = null
    ): ShareDialog {
        this.singleMsgBean = singleMsgBean
        this.contacts = contacts
        this.contactName = contactName
        this.shareCount = shareCount
        this.mode = mode
        this.defaultAvatars = defaultAvatars
        return this
    }

    fun setOnConfirmListener(listener: View.OnClickListener): ShareDialog {
        confirmListener = listener
        return this
    }

    override fun getLayoutId(): Int = R.layout.dialog_share

    override fun initViews() {
        val avatars = findViewById<LinearLayout>(R.id.llShareAvatars)
        // 40 dp converted to pixels. At density 3.0 the size is 120 px and the 6 dp gap is 18 px.
        val size = (40 * context.resources.displayMetrics.density).toInt()
        val gap = (6 * context.resources.displayMetrics.density).toInt()
        contacts.forEachIndexed { i, url ->
            val iv = ImageView(context)
            avatars.addView(iv, LinearLayout.LayoutParams(size, size).apply { marginEnd = gap })
            // With two default avatars and three contacts, the third contact falls back to the
            // mode placeholder.
            val placeholder = defaultAvatars?.getOrNull(i)
                ?: if (mode == "group") R.drawable.placeholder_group else R.drawable.placeholder_friend
            // The same drawable serves as placeholder and error, so a failed load looks the same
            // as one still loading.
            Glide.with(context).load(url).placeholder(placeholder).error(placeholder).into(iv)
        }
        val name = findViewById<TextView>(R.id.tvShareName)
        // The name shows only when exactly one chat is chosen and its name is not empty.
        if (contacts.size == 1 && !contactName.isNullOrEmpty()) {
            name.text = contactName
            name.visibility = View.VISIBLE
        } else {
            name.visibility = View.GONE
        }
        val msg = singleMsgBean
        // A single message previews as a bracketed label for image, video, voice and file types,
        // and as its content text otherwise. When singleMsgBean is null, a shareCount of 5 gives a
        // count line containing 5.
        findViewById<TextView>(R.id.tvShareContent).text = if (msg != null) {
            when (msg.content_type) {
                "img" -> "[图片]"
                "video" -> "[视频]"
                "voice" -> "[语音]"
                "file" -> "[文件]"
                else -> msg.content
            }
        } else {
            "[逐条转发] 共${shareCount}条消息"
        }
        // Cancel closes the dialog without calling confirmListener.
        findViewById<TextView>(R.id.tvShareCancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tvShareSend).setOnClickListener { confirmListener?.onClick(it) }
        adjustWindowWidth()
    }
}
