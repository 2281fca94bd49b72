/*
 * Renders a video chat message as a thumbnail that opens playback on tap and shows an action menu
 * on long press. The init block passes msgBean.remark, rewritten by ChatMsgUtils.rewriteCdnUrl,
 * together with msgBean.content to loadThumb, then installs both listeners, each calling a
 * companion handler with this view. Taps go first to the host's onMediaClick and fall back to
 * launching ShowVideoActivity; menu choices go to the same host callback.
 */
package com.jalroLia.serveros.msgType

import android.content.Context
import android.view.View
import app.base.DrawableRes
import app.base.LayoutIds
import app.base.ViewIds
import app.shared.base.listener.MsgActionListener as MsgActionCallback
import app.chat.util.ChatMsgUtils
import app.util.CommonUtils
import app.league.popup.ItemSelectListener
import app.league.popup.PopItem
import app.league.popup.PopMenuBuilder
import com.jalroLia.serveros.entity.AdminBean
import com.jalroLia.serveros.entity.msg.MsgBean
import com.jalroLia.serveros.module.chat.ShowVideoActivity
import com.jalroLia.serveros.widget.BaseLayout
import com.jalroLia.serveros.widget.MsgThumbImageView
import com.jalroLia.serveros.widget.chatPop.PopType
import lib.android.ui.launch.ActivityLauncher

/**
 * An explicit true isPressEnable makes both tap and long press do nothing, while the long press is
 * still consumed.
 */
class MsgVideo(
    context: Context, val msgBean: MsgBean, isGroup: Boolean = false, isOwner: AdminBean? = null, isPressEnable: Boolean? = null
) : BaseLayout(context) {

    private val viewCache = mutableMapOf<Int, View>()

    init {
        // The !! turns a missing ivThumb id into a NullPointerException during construction.
        findCachedView<MsgThumbImageView>(ViewIds.ivThumb)!!.loadThumb( ChatMsgUtils.rewriteCdnUrl(msgBean.remark), msgBean.content, DrawableRes.thumb_placeholder, false )
        findCachedView<MsgThumbImageView>(ViewIds.ivThumb)!!.setOnClickListener { v ->
            onThumbClick(isPressEnable, context, this, v)
        }
        findCachedView<MsgThumbImageView>(ViewIds.ivThumb)!!.setOnLongClickListener { v ->
            onThumbLongPress(isPressEnable, context, this, isOwner, isGroup, v)
        }
    }

    /**
     * Recomputed from the current screen width on every read and truncated: a 1080-pixel-wide
     * screen gives 1080 * 0.515625 = 556.875, so 556.
     */
    private val imageMaxEdge: Int get() = (CommonUtils.Helper.getScreenWidth(context) * 0.515625).toInt()
    /**
     * Computed the same way from the screen height: 1600 * 0.2375 = 380.0, giving 380.
     */
    private val imageMinEdge: Int get() = (CommonUtils.Helper.getScreenHeight(context) * 0.2375).toInt()

    /**
     * Repeats the thumbnail load from init and can be called again later; any exception, including
     * the NullPointerException from a missing ivThumb, is swallowed rather than propagated.
     */
    fun loadThumbnail() {
        try {
            findCachedView<MsgThumbImageView>(ViewIds.ivThumb)!!.loadThumb(ChatMsgUtils.rewriteCdnUrl(msgBean.remark), msgBean.content, DrawableRes.thumb_placeholder, false)
        } catch (_: Exception) {
        }
    }

    /**
     * The cast trusts the caller's T, so asking for the wrong view type fails with
     * ClassCastException where the result is used, not here. A null lookup returns null without
     * being cached.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T : View> findCachedView(id: Int): T? {
        return viewCache.getOrPut(id) { findViewById(id) ?: return null } as T
    }

    companion object {
        @JvmStatic
        private fun onThumbClick(isPressEnable: Boolean?, context: Context, msgVideo: MsgVideo, view: View) {
            if (isPressEnable == true) return
            // Any exception from the host call, including ClassCastException when the context
            // lacks MsgActionCallback, falls back to opening ShowVideoActivity with the content
            // under the "video" key.
            try {
                (context as MsgActionCallback).onMediaClick(msgVideo.msgBean, 2)
            } catch (e: Exception) {
                ActivityLauncher.start(context, ShowVideoActivity::class.java, arrayOf("video" to msgVideo.msgBean.content))
            }
        }

        private fun onThumbLongPress(isPressEnable: Boolean?, context: Context, msgVideo: MsgVideo, isOwner: AdminBean?, isGroup: Boolean, view: View): Boolean {
            // Every path returns true, so the long press is always consumed.
            if (isPressEnable == true) return true
            PopMenuBuilder(context).setItems(ChatMsgUtils.buildMenuItems(context, msgVideo.msgBean, isOwner?.isAdmin ?: false)).setListener(object : ItemSelectListener {override fun onItemSelected(pop: PopItem) {
                        // Recognised types go to the host callback and any other type is ignored;
                        // unlike the tap handler, these casts have no fallback.
                        when (pop.type) {
                            PopType.Delete -> (context as MsgActionCallback).onDeleteMsg(msgVideo.msgBean)
                            PopType.DeleteAll -> (context as MsgActionCallback).onDeleteOther(msgVideo.msgBean)
                            PopType.WithDraw -> (context as MsgActionCallback).onRevoke(msgVideo.msgBean)
                            PopType.Forward -> (context as MsgActionCallback).onForwardMsg(msgVideo.msgBean)
                            PopType.MultipleSelect -> {
                                msgVideo.msgBean.isChecked = true
                                (context as MsgActionCallback).enterSelectMode()
                            }
                            PopType.Collection -> (context as MsgActionCallback).onCollect(msgVideo.msgBean)
                            PopType.Quote -> (context as MsgActionCallback).onQuote(msgVideo.msgBean)
                            else -> {
                            }
                        }
                    }
                }).show(msgVideo, isGroup, msgVideo.msgBean.orientation)
            return true
        }
    }

    override fun getLayoutId() = LayoutIds.item_msg_video
}
