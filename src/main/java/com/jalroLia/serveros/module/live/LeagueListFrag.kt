/*
 * Shows TVUser entries in a two-column grid for a live page. setData fills the list shared with
 * the adapter built in initData and switches the TransLayout between empty and content states, and
 * each row also shows the stored match title and league. Tapping a non-playing entry binds it in
 * the hosting LiveActivity and moves the playing highlight to it.
 */
package com.jalroLia.serveros.module.live

import android.annotation.SuppressLint
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.DrawableRes
import app.base.LayoutIds
import app.base.ViewIds
import app.util.callback.SelectionListener
import app.chat.util.ChatMsgUtils
import app.base.frag.BaseViewFragment
import app.score.adapter.BaseItemAdapter
import app.score.adapter.BaseViewHolder
import app.util.CommonUtils
import com.jalroLia.serveros.entity.live.LiveDetailsData
import com.jalroLia.serveros.entity.live.TVUser
import com.jalroLia.serveros.widget.TransLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class LeagueListFrag : BaseViewFragment(), SelectionListener {

    /**
     * Assigned in initData; initListener and setData use it, so they depend on initData having run
     * first or the lateinit access throws.
     */
    lateinit var adapter: BaseItemAdapter<TVUser>
    private var liveInfo: LiveDetailsData.LiveDetailsBean? = null
    /**
     * Backing list shared with the adapter; setData mutates it in place, so the adapter keeps
     * seeing the same instance.
     */
    private val mData by lazy { ArrayList<TVUser>() }

    private fun onItemClick(view: View, position: Int){
        // Tapping the entry already marked playing does nothing, so the activity is not rebound to
        // the same user.
        if (mData[position].isPlaying) return
        (activity as LiveActivity).bindTvUser(mData[position])
        // Every flag is cleared before the tapped one is set, so only one vBgLive highlight shows
        // after the full refresh.
        mData.forEach {
            it.isPlaying = false
        }
        mData[position].isPlaying = true
        adapter.notifyDataSetChanged()
    }

    override fun onSelected(position: Int) {

    }

    override fun onToggled(checked: Boolean, position: Int) {

    }

    override fun getLayoutId(): Int {
        return LayoutIds.fragment_league_list
    }

    override fun initListener() {
        adapter.setOnItemClickListener { v, position ->
            onItemClick(v, position)
        }
    }

    override fun initData() {
        adapter =
            object : BaseItemAdapter<TVUser>(activity, LayoutIds.item_live_user, mData) {
                @SuppressLint("SetTextI18n")
                override fun convert(helper: BaseViewHolder, item: TVUser) {

                    Glide.with(requireContext()).load(ChatMsgUtils.rewriteCdnUrl(item.cover)).apply(
                        RequestOptions().placeholder(DrawableRes.ic_cover_default)
                    ).into(helper.getImageView(ViewIds.ivCover))

                    helper.getTextView(ViewIds.tvNickname).text = item.username
                    // A null viewer count is passed to formatCount as an empty string.
                    helper.getTextView(ViewIds.tvTotalViewer).text = CommonUtils.helper.formatCount(item.viewer ?: "")

                    Glide.with(requireContext()).asBitmap().load(item.face)
                        .apply(RequestOptions().circleCrop()).into(helper.getImageView(ViewIds.imgAnchorAct))

                    helper.getView(ViewIds.vBgLive).visibility = if(item.isPlaying)  View.VISIBLE else View.GONE
                    // The item view's tag must hold an Int, and its parity picks the margin side:
                    // tag 3 gives an 8dp start margin and no end margin.
                    val width = helper.itemView.tag as Int

                    helper.getView(ViewIds.clDefaultDance).visibility = View.VISIBLE

                    val param = helper.getView(ViewIds.clMain).layoutParams as LinearLayout.LayoutParams
                    // Odd and even items get the gap on opposite sides so the two columns are spaced apart
                    if (width % 2 == 1) {
                        param.marginEnd = 0
                        param.marginStart = CommonUtils.helper.dpToPx(activity!!, 8f).toInt()
                    } else {
                        param.marginStart = 0
                        param.marginEnd = CommonUtils.helper.dpToPx(activity!!, 8f).toInt()
                    }
                    helper.getView(ViewIds.clMain).layoutParams = param

                    // Without live details, the title and content views keep whatever text they
                    // already had.
                    liveInfo?.let {
                        helper.getTextView(ViewIds.tvTitle).text = "${it.home_team_zh}  VS  ${it.away_team_zh}"
                        helper.getTextView(ViewIds.tvContent).text = it.league_name_zh
                    }
                }

            }
        rootView!!.findViewById<RecyclerView>(ViewIds.rv).adapter = adapter
        // Only the empty state is set here; switching to content is left to setData.
        if(mData.isEmpty()) {
            rootView!!.findViewById<TransLayout>(ViewIds.vTrans).showEmpty()
        }
    }

    override fun initView() {
        rootView!!.findViewById<RecyclerView>(ViewIds.rv).layoutManager = GridLayoutManager(activity, 2)
    }
    
    fun setData(list: List<TVUser>?, liveInfo: LiveDetailsData.LiveDetailsBean) {
        try {
            this.liveInfo = liveInfo
            mData.clear()
            list?.let {
                mData.addAll(it)
            }
            // If the adapter is not built yet, this throws and the catch swallows it, but mData
            // already holds the new list for initData to bind.
            adapter.notifyDataSetChanged()
            if(rootView != null){
                if (mData.isEmpty()) {
                    rootView!!.findViewById<TransLayout>(ViewIds.vTrans).showEmpty()
                } else {
                    rootView!!.findViewById<TransLayout>(ViewIds.vTrans).showContent()
                }
            }
        } catch (e: Exception) {
        }

    }

}
