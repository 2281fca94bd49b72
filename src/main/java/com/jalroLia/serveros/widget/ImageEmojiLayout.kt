/*
 * Emoji picker backed by one list that both the layout and its RecyclerView adapter use. The list
 * starts with a "add" marker entry followed by the emojis cached in DbDao. While the view is
 * attached to a window, EventBus events insert or remove emojis in that list and refresh the
 * adapter. Tapping the marker opens UserEmojiActivity; tapping any other emoji passes its URL and
 * size to the listener given to the constructor.
 */
package com.jalroLia.serveros.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import app.base.ViewIds
import app.base.LayoutIds
import app.base.DrawableIds
import app.base.DrawableRes
import com.jalroLia.serveros.listener.EmojiLayoutListener
import app.base.frag.AppConfig
import app.score.adapter.BaseItemAdapter
import app.score.adapter.BaseViewHolder
import app.event.IdListInfo

import com.jalroLia.serveros.db.DbDao
import com.jalroLia.serveros.db.EmojiCachedBean
import com.jalroLia.serveros.module.user.UserEmojiActivity

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.internals.AnkoInternals
import org.greenrobot.eventbus.EventBus

import org.greenrobot.eventbus.ThreadMode

class ImageEmojiLayout @JvmOverloads constructor(
    context: Context, attributes: AttributeSet? = null,
    listener: EmojiLayoutListener? = null
) : ConstraintLayout(
    context, attributes
) {

    /**
     * The adapter is built from this same list, so changes made here show up after
     * notifyDataSetChanged. Index 0 starts as the "add" marker.
     */
    private val emojiList: MutableList<EmojiCachedBean> by lazy { mutableListOf() }

    /**
     * This runs before the second init block, so the list already holds the marker and cached
     * emojis when the adapter is created from it.
     */
    init {
        val emojiCached = EmojiCachedBean()
        emojiCached.name = "add"
        emojiList.add(emojiCached)
        // If getEmojis returns null, only the marker remains.
        DbDao.getOrCreate(AppConfig.appContext).getEmojis()?.apply {
            emojiList.addAll(this)
        }
    }

    private lateinit var adapter: BaseItemAdapter<EmojiCachedBean>

    init {
        LayoutInflater.from(context).inflate(LayoutIds.layoutImageEmoji, this)
        adapter = EmojiAdapter(context, listener, LayoutIds.itemImageEmoji, emojiList)
        this.findViewById<RecyclerView>(ViewIds.rvEmoji).adapter = adapter
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registration is tied to attachment, so events only reach a view that is on screen.
        // Detaching undoes it.
        EventBus.getDefault().register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("NotifyDataSetChanged")
    public fun onEmojiChangeEvent(event: IdListInfo) {
        try {
            // Inserting at index 1 keeps the marker first and puts the new emoji ahead of older
            // ones. If getEmojiById finds nothing, the list is left unchanged.
            if (event.type == "add") {
                DbDao.getOrCreate(context)
                    .getEmojiById(event.addId)?.also {
                        emojiList.add( 1, it)
                        adapter.notifyDataSetChanged()
                    }

            } else {
                val data = event.ids
                if (emojiList.isNotEmpty() && data != null) {
                    // Matches are collected first and removed afterwards, since removing from
                    // emojiList inside forEach would throw a ConcurrentModificationException. Any
                    // exception in this handler is caught and ignored.
                    val emojis = mutableListOf<EmojiCachedBean>()
                    emojiList.forEach {
                        if (data.contains(it.id)) {
                            emojis.add(it)
                        }
                    }
                    emojiList.removeAll(emojis)
                    adapter.notifyDataSetChanged()
                }
            }
        } catch (_: Exception) {
        }

    }

    /**
     * Holds the constructor's listener, which may be null, and the context used both for Glide and
     * for starting UserEmojiActivity.
     */
    private class EmojiAdapter(
        private val context: Context,
        private val listener: EmojiLayoutListener?, id: Int,
        data: List<EmojiCachedBean>
    ) :
        BaseItemAdapter<EmojiCachedBean>(context, id, data) {
        override fun convert(helper: BaseViewHolder, bean: EmojiCachedBean?) {
            // An entry named "add" shows the local add icon. Other entries load image_url, with a
            // placeholder shown while loading and on error.
            if (bean?.name == "add") {
                Glide.with(this.context)
                    .load(DrawableIds.icEmojiAdd)
                    .into(helper.getView<ImageView>(ViewIds.ivEmoji))
            } else {
                Glide.with(this.context)
                    .load(bean?.image_url)
                    .apply(RequestOptions().placeholder(DrawableRes.emojiPlaceholder)
                        .error(DrawableRes.emojiPlaceholder))
                    .into(helper.getView<ImageView>(ViewIds.ivEmoji))
            }
            // The click handler is set on every bind, so a recycled row always acts on the bean it
            // currently shows.
            helper.itemView.setOnClickListener {
                onEmojiClick(bean, this.context, listener, it)
            }
        }

        private fun onEmojiClick(
            bean: EmojiCachedBean?, context: Context, k: EmojiLayoutListener?, view: View
        ) {
            if (bean?.name == "add") {



                AnkoInternals.internalStartActivity(context, UserEmojiActivity::class.java, arrayOf())

            } else {
                // Sends the size as JSON, with 0 for missing values. For example, width 200 and
                // height null give {"imgParams":{"width":200,"height":0}}.
                k?.onStickerSend(
                    bean?.image_url,
                    "{\"imgParams\":{\"width\":${bean?.width ?: 0},\"height\":${bean?.height ?: 0}}}"
                )
            }
        }
    }

}
