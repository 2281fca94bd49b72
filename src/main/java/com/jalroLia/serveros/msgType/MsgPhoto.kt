/*
 * Renders a picture message in a thumbnail view. It loads the image through a rewritten CDN URL
 * only when the thumbnail has no load path yet. A tap is handed to the host's media handler, and
 * if that fails ShowPicActivity is opened instead. A long press shows the shared message menu,
 * which also handles saving the picture as an emoji with sizes read from the remark.
 */
package com.jalroLia.serveros.msgType

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import app.base.AnimIds
import app.base.DrawableRes
import app.base.LayoutIds
import app.base.ViewIds
import app.shared.base.listener.MsgActionListener as MessageActionCallback
import app.chat.util.ChatMsgUtils
import app.base.frag.AppConfig
import app.base.callback.UrlChecker
import app.util.CommonUtils
import app.league.popup.ItemSelectListener
import app.league.popup.PopItem
import app.league.popup.PopMenuBuilder
import com.jalroLia.serveros.entity.AdminBean
import com.jalroLia.serveros.entity.msg.MsgBean
import com.jalroLia.serveros.module.chat.ShowPicActivity
import com.jalroLia.serveros.module.chat.createEmoji
import com.jalroLia.serveros.module.chat.createEmojiAndLoad
import com.jalroLia.serveros.widget.BaseLayout
import com.jalroLia.serveros.widget.MsgThumbImageView
import com.jalroLia.serveros.widget.chatPop.PopType

/**
 * isAuto only feeds the initial thumbnail load; isPressEnable set to true turns the long-press
 * menu off, and isOwner only supplies the admin flag for building the menu.
 */
class MsgPhoto(
    context: Context, val msgBean: MsgBean,
    private val isGroup: Boolean = false,
    isAuto: Boolean = false,
    private val isPressEnable: Boolean? = null,
    private val isOwner: AdminBean? = null
) : BaseLayout(context) {

    override fun getLayoutId(): Int = LayoutIds.msg_photo

    init {
        // The rewritten URL is what gets loaded, while the original content is passed alongside
        // it.
        if (findViewById<MsgThumbImageView>(ViewIds.photo_thumb).loadPath == null) {
            findViewById<MsgThumbImageView>(ViewIds.photo_thumb).loadImage(
                ChatMsgUtils.rewriteCdnUrl(msgBean.content),
                msgBean.content,
                DrawableRes.photo_placeholder, isAuto
            )
        } else if (msgBean.content.contains(".gif")) {
            // With a load path already set, only GIF content triggers work: a centre-cropped Glide
            // GIF preload, with no target view.
            Glide.with(context).asGif().load(ChatMsgUtils.rewriteCdnUrl(msgBean.content))
                .apply(RequestOptions().centerCrop()).preload()
        }
        // The listeners sit on the thumbnail rather than on the whole layout, so taps elsewhere in
        // the bubble do nothing.
        findViewById<MsgThumbImageView>(ViewIds.photo_thumb).setOnClickListener { onClick() }
        findViewById<MsgThumbImageView>(ViewIds.photo_thumb).setOnLongClickListener { onLongClick() }
    }

    private val imageMaxEdge: Int
        get() = (CommonUtils.helper.getScreenWidth(this.context) * 0.40625).toInt()

    @Suppress("unused")
    private val imageMinEdge: Int
        get() = (CommonUtils.helper.getScreenWidth(this.context) * 0.2375).toInt()

    private fun onClick() {
        // Any exception inside the try triggers the fallback, including a context that does not
        // implement MessageActionCallback and an error thrown by onMediaClick itself. The fallback
        // then casts the context to Activity for the enter animation.
        try {
            (context as MessageActionCallback).onMediaClick(msgBean, 1)
        } catch (e: Exception) {
            context.startActivity(
                Intent(context, ShowPicActivity::class.java).putExtra(
                    "path",
                    msgBean.content
                )
            )
            (context as Activity).overridePendingTransition(AnimIds.pic_enter, 0)
        }
    }

    private fun onLongClick(): Boolean {
        // Returns true on every path, so the long press is always consumed.
        if (isPressEnable == true) return true
        val menus = ChatMsgUtils.buildMenuItems(this.context, msgBean, isOwner?.isAdmin ?: false)
        PopMenuBuilder(this.context).setItems(menus).setListener(object : ItemSelectListener {
            override fun onItemSelected(pop: PopItem) {
                when (pop.type) {
                    // As in the other bubbles, each action goes to the host context cast to
                    // MessageActionCallback. MultipleSelect flags the message as checked before
                    // entering select mode.
                    PopType.Delete -> (context as MessageActionCallback).onDeleteMsg(
                        msgBean
                    )
                    PopType.DeleteAll -> (context as MessageActionCallback).onDeleteOther(
                        msgBean
                    )
                    PopType.WithDraw -> (context as MessageActionCallback).onRevoke(
                        msgBean
                    )
                    PopType.Forward -> (context as MessageActionCallback).onForwardMsg(
                        msgBean
                    )
                    PopType.Collection -> (context as MessageActionCallback).onCollect(
                        msgBean
                    )
                    PopType.Quote -> (context as MessageActionCallback).onQuote(msgBean)
                    PopType.MultipleSelect -> {
                        msgBean.isChecked = true
                        (context as MessageActionCallback).enterSelectMode()
                    }
                    PopType.AddEmoji -> {
                        var width: Int
                        var height: Int
                        // Width and height are read in separate try blocks, so each falls back on
                        // its own. For example, imgParams {"width":300} with no height gives 300
                        // by 86, and a remark that is not JSON gives 154 by 86.
                        try {
                            val remark = org.json.JSONObject(msgBean.remark)
                            width = remark.getJSONObject("imgParams").getInt("width")
                        } catch (e: Exception) {
                            width = 154
                        }
                        try {
                            val remark = org.json.JSONObject(msgBean.remark)
                            height = remark.getJSONObject("imgParams").getInt("height")
                        } catch (e: Exception) {
                            height = 86
                        }
                        // If either the content or localAudioPath is a network URL, createEmoji
                        // gets that URL, with content preferred. Otherwise the local content path
                        // goes to createEmojiAndLoad. Both are called on the application context
                        // rather than on the view's context.
                        if (UrlChecker.isNetworkUrl(msgBean.content) || UrlChecker.isNetworkUrl(
                                msgBean.localAudioPath
                            )
                        ) {
                            AppConfig.appContext.createEmoji(
                                if (UrlChecker.isNetworkUrl(msgBean.content)) msgBean.content else msgBean.localAudioPath,
                                width,
                                height
                            )
                        } else {
                            if (!UrlChecker.isNetworkUrl(msgBean.content)) {
                                AppConfig.appContext.createEmojiAndLoad(
                                    msgBean.content,
                                    width,
                                    height
                                )
                            }
                        }

                    }
                    else -> {}
                }
            }
        }).show(this, isGroup, msgBean.orientation)
        return true
    }
}
