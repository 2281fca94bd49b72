/*
 * Builds a live-stream user tile that shows an avatar and a name and opens the live screen when
 * tapped. With a user, the avatar is loaded through Glide with a placeholder, the name is shown
 * and a click listener is attached. Without a user, a default avatar is shown, the title is hidden
 * and no click listener is attached. Views are looked up through findCachedView. A click closes
 * any running LiveActivity and then starts a new one, passing the user and the stream's tournament
 * type, id and state as extras.
 */
package com.jalroLia.serveros.widget

import android.content.Context
import android.view.View
import android.widget.TextView
import org.lorletix.cytrituu.R
import app.chat.util.rewriteCdnUrl
import com.jalroLia.serveros.entity.live.LiveListData
import com.jalroLia.serveros.entity.live.TVUser
import com.jalroLia.serveros.module.live.LiveActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import org.jetbrains.anko.internals.AnkoInternals

class LiveUserView : BaseLayout {
    /**
     * Id-to-view cache filled by findCachedView; entries are only ever read back by key.
     */
    private val views: MutableMap<Int, View> = LinkedHashMap()

    constructor(context: Context, data: TVUser?, parent: LiveListData.LiveBean) : super(context) {
        if (data != null) {
            (findCachedView(R.id.tv_title) as TextView).visibility = View.VISIBLE
            //加载用户头像
            try {
                // The empty catch swallows any failure from the Glide call or the casts, so if one
                // throws, the name on the following line is never set.
                Glide.with(context).asBitmap()
                    .load(rewriteCdnUrl(data.face))
                    .apply(RequestOptions().placeholder(R.mipmap.ic_avatar_placeholder))
                    .into(findCachedView(R.id.iv_icon) as CustomRoundImageView)
                //设置名称
                (findCachedView(R.id.tv_title) as TextView).text = data.username
            } catch (e: Exception) {
            }

            // 跳转到直播
            setOnClickListener {
                openLiveActivity(context, data, parent, it)
            }
        } else {
            // 无数据时加载默认头像
            Glide.with(context).load(R.mipmap.ic_avatar_default)
                .into(findCachedView(R.id.iv_icon) as CustomRoundImageView)
            (findCachedView(R.id.tv_title) as TextView).visibility = View.GONE
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.view_live_user
    }

    private fun openLiveActivity(context: Context, data: TVUser?, parent: LiveListData.LiveBean, view: View) {
        // Closing the current LiveActivity first means opening another stream replaces the running
        // live screen rather than stacking a second one on top of it.
        LiveActivity.getInstance()?.closeActivity()
        AnkoInternals.internalStartActivity(
            context, LiveActivity::class.java,
            arrayOf(
                "data" to data,
                "type" to parent.tournament_type,
                "id" to parent.tournament_id,
                "state" to parent.state,
            )
        )
    }

    // 按 id 查找控件并缓存
    fun findCachedView(id: Int): View? {
        var view = views[id]
        // Only non-null results are stored, so an id that is missing from the layout is searched
        // again with findViewById on every call.
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                views[id] = view
            }
        }
        return view
    }
}
