/*
 * Shows a closable panel that lists anchors streaming a match. updateData refills the shared
 * anchor list and stores the match details and room type. The nested Adapter binds each row from
 * that list and reads liveDetails from the outer view for the row description. Tapping a row
 * closes any open LiveActivity, starts a new one with that anchor's extras and hides the panel.
 * The close button only hides the panel.
 */
package com.jalroLia.serveros.widget.match

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import com.jalroLia.serveros.entity.live.LiveDetailsData
import com.jalroLia.serveros.entity.live.TVUser
import com.jalroLia.serveros.module.live.LiveActivity

import app.base.ColorRes
import app.base.DrawableRes
import app.base.LayoutIds
import app.base.ViewIds
import app.score.adapter.BaseItemAdapter
import app.score.adapter.BaseViewHolder
import app.chat.util.rewriteCdnUrl
import app.util.CommonUtils

import org.jetbrains.anko.internals.AnkoInternals

/**
 * 比赛主播列表
 */
class LayoutMatchAnchorListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ConstraintLayout(context, attrs) {
    /**
     * The same list instance is handed to the adapter in init, and updateData changes it in place
     * rather than replacing it.
     */
    private val mData: MutableList<TVUser> by lazy { mutableListOf() }
    //当前主播的赛事数据
    var liveDetails: LiveDetailsData.LiveDetailsBean? = null
    /**
     * Sent as the "type" extra when a room is opened; updateData overwrites it, possibly with
     * null.
     */
    var liveType: String? = "1"

    //数据适配
    class Adapter(
        private val context: Context,
        private val listView: LayoutMatchAnchorListView,
        layoutId: Int,
        data: List<TVUser>,
    ) :
        BaseItemAdapter<TVUser>(context, layoutId, data) {
        /**
         * Binds one anchor row: cover with a placeholder, name, formatted viewer count (an empty
         * string when viewer is null), round-cropped face, a visible red dot, live-state views
         * hidden, a match description and a parity-based spacer margin.
         */
        @SuppressLint("SetTextI18n")
        override fun convert(helper: BaseViewHolder, item: TVUser) {
            Glide.with(context)
                .load(item.cover.rewriteCdnUrl())
                .apply(
                    RequestOptions().placeholder(DrawableRes.ic_cover_default)
                ).into(helper.getImageView(ViewIds.iv_cover))
            //主播名称
            helper.getTextView(ViewIds.tv_anchor_name).text = item.username
            //主播人数
            helper.getTextView(ViewIds.tv_viewer_count).text = CommonUtils.formatCount(item.viewer ?: "")

            //主播头像
            Glide.with(context)
                .asBitmap()
                .load(item.face)
                .apply(
                    RequestOptions().circleCrop()
                ).into(
                    helper.getImageView(ViewIds.iv_anchor_face)
                )
            //显示小红点
            helper.getView(ViewIds.view_red_dot).visibility = View.VISIBLE
            // The row index is taken from the item view's tag, so the cast requires that tag to
            // hold an Int.
            val position = helper.itemView.tag as Int
            //隐藏直播状态ui
            helper.getView(ViewIds.view_live_state).visibility = View.GONE
            helper.getView(ViewIds.tv_live_state).visibility = View.GONE

            //主播简说
            helper.getTextView(ViewIds.tv_anchor_desc).text =
                "${listView.liveDetails?.league_name} ${listView.liveDetails?.home_name_zh
                    ?: listView.liveDetails?.home_team_zh} vs ${listView.liveDetails?.away_name_zh
                    ?: listView.liveDetails?.away_team_zh}"
            //主播item SpaceView位置修正
            val params = helper.getView(ViewIds.view_space).layoutParams as LinearLayout.LayoutParams
            //奇数位置留左边距，偶数位置留右边距
            if (position % 2 == 1) {
                params.marginEnd = 0
                params.marginStart = CommonUtils.dpToPx(context, 8f).toInt()
            } else {
                params.marginStart = 0
                params.marginEnd = CommonUtils.dpToPx(context, 8f).toInt()
            }
            // Assigning the params back makes the view lay out again with the new margins.
            helper.getView(ViewIds.view_space).layoutParams = params
        }
    }

    private lateinit var adapter: Adapter

    /**
     * The layout must be inflated before the findViewById calls, and the adapter needs mData,
     * which its lazy delegate creates on first access.
     */
    init {
        isFocusable = true
        isClickable = true
        setBackgroundColor(ContextCompat.getColor(context, ColorRes.anchorListBackground))
        LayoutInflater.from(context).inflate(LayoutIds.layout_match_anchor_list, this)
        adapter = Adapter(context, this, LayoutIds.item_match_anchor, mData)
        //设置适配器
        findViewById<RecyclerView>(ViewIds.rv_anchor_list).adapter = adapter
        //点击关闭
        findViewById<TextView>(ViewIds.tv_close).setOnClickListener { hideOnClick(it) }

        //点击播放
        adapter.setOnItemClickListener { view, position -> openLiveActivity(context, view, position) }
    }

    private fun hideOnClick(it: View?) {
        visibility = GONE
    }

    //打开直播间
    private fun openLiveActivity(context: Context, view: View?, position: Int) {
        //销毁之前的直播间
        val liveActivity = LiveActivity.getInstance()
        // Any existing room is closed before the new one starts.
        liveActivity?.closeActivity()
        //开始跳转
        AnkoInternals.internalStartActivity(
            context, LiveActivity::class.java, arrayOf(
                //直播间类型type
                "type" to liveType,
                //赛事tournament_id
                "id" to mData[position].tournament_id,
                //直播状态
                "state" to mData[position].state,
                //直播的赛事信息
                "data" to mData[position]
            )
        )
        //关闭
        visibility = GONE
    }

    /**
     * liveDetails and liveType are stored before notifyDataSetChanged, so rebound rows use the new
     * match details. The empty label is shown only when the new list has no items.
     */
    fun updateData(list: List<TVUser>, data: LiveDetailsData.LiveDetailsBean, type: String?) {
        mData.clear()
        liveType = type
        mData.addAll(list)
        liveDetails = data
        adapter.notifyDataSetChanged()
        if (mData.isEmpty()) {
            findViewById<TextView>(ViewIds.tv_empty).visibility = VISIBLE
        } else {
            findViewById<TextView>(ViewIds.tv_empty).visibility = GONE
        }
    }

    /**
     * Only state -1 changes the empty label's text; any other value leaves it as it is.
     */
    fun setLiveState(state: Int) {
        if (state == -1) {
            findViewById<TextView>(ViewIds.tv_empty).text = "直播已结束"
        }
    }
}
