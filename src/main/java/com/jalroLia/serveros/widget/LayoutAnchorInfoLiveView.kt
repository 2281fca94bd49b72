/*
 * A two-column grid of live streams that the caller fills through setData. The shared data list
 * feeds the adapter, and tournamentId/type mark the live already open. Tapping that same live just
 * closes the anchor-info activity. Tapping another one closes the running LiveActivity, starts a
 * new one for the tapped item, and then closes the anchor-info activity. The home button returns
 * to MainActivity.
 */
package com.jalroLia.serveros.widget

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.DrawableIds
import app.base.LayoutIds
import app.base.ViewIds
import app.score.adapter.BaseItemAdapter
import app.score.adapter.BaseViewHolder
import app.util.AppForegroundTracker
import app.util.CommonUtils
import com.jalroLia.serveros.entity.LiveInfoBean as LiveDetailsBean
import com.jalroLia.serveros.entity.live.TVUser
import com.jalroLia.serveros.module.MainActivity
import com.jalroLia.serveros.module.live.LiveActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import org.jetbrains.anko.startActivity

class LayoutAnchorInfoLiveView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseLayout(context, attrs, defStyleAttr) {
    /**
     * The adapter holds this same list instance, so setData changes it in place instead of
     * replacing it.
     */
    private val data by lazy { arrayListOf<LiveDetailsBean>() }
    private lateinit var adapter: BaseItemAdapter<LiveDetailsBean>
    /**
     * Together with type, this identifies the live that is open now; a click matches only when
     * both fields equal the item's.
     */
    var tournamentId: String? = null
    var type: String? = null

    init {
        // Two spans give two columns, which is what the odd/even margin choice in
        // AnchorInfoAdapter.convert relies on.
        findViewById<RecyclerView>(ViewIds.recyclerView).layoutManager = GridLayoutManager(context, 2)
        adapter = AnchorInfoAdapter(context, LayoutIds.itemAnchorInfoLive, data)
        findViewById<RecyclerView>(ViewIds.recyclerView).adapter = adapter
        // i is an index into data, so it is valid only while data matches what the adapter last
        // rendered.
        adapter.setOnItemClickListener { view, i->
            // The selected live is the one already being shown: just close the anchor page
            if (tournamentId == data[i].tournament_id && type == data[i].type){
                AppForegroundTracker.getInstance().finishActivityByName("AnchorInfoActivity")
                return@setOnItemClickListener
            }
            if (f.r.a.e_2.f("float_window_video") != null) {
                f.r.a.e_2.d("float_window_video")
            }
            // Any open live page is closed first, then a fresh one gets the item's id, state and
            // type plus a TVUser carrying its member_id and url.
            LiveActivity.instance?.closeActivity()
            context.startActivity<LiveActivity>("id" to data[i].tournament_id, "data" to TVUser().apply {
                member_id = data[i].member_id
                url = data[i].url
            }, "state" to data[i].state, "type" to data[i].type)
            AppForegroundTracker.getInstance().finishActivityByName("AnchorInfoActivity")
        }

        findViewById<View>(ViewIds.homeButton).setOnClickListener {
            // With CLEAR_TOP and SINGLE_TOP, an existing MainActivity in the task has the
            // activities above it cleared and receives this intent instead of being recreated.
            val intent = Intent(
                context,
                MainActivity::class.java
            ).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            intent.putExtra("pushData", "home")
            context.startActivity(intent)
        }
    }

    /**
     * This layout must contain the recyclerView, homeButton and transLayout views that this class
     * looks up by id.
     */
    override fun getLayoutId(): Int = LayoutIds.layoutAnchorInfoLive

    // Replaces the shown lives; shows the empty state when there is nothing to show
    fun setData(tournamentId: String?, type: String?, list: List<LiveDetailsBean>?) {
        this.tournamentId = tournamentId
        this.type = type
        // Clearing happens before the null check, so a null list leaves nothing shown and falls
        // into the empty state below.
        data.clear()
        if (list != null) {
            data.addAll(list)
            adapter.notifyDataSetChanged()
        }
        // For example, a list of three lives shows the content, while a null or empty list shows
        // the empty view.
        if (data.isEmpty()) {
            findViewById<TransLayout>(ViewIds.transLayout).showEmpty()
        } else {
            findViewById<TransLayout>(ViewIds.transLayout).showContent()
        }
    }

    class AnchorInfoAdapter(val context: Context, layoutId: Int, data: ArrayList<LiveDetailsBean>) :
        BaseItemAdapter<LiveDetailsBean>(context, layoutId, data) {
        @SuppressLint("SetTextI18n")
        override fun convert(holder: BaseViewHolder?, item: LiveDetailsBean) {
            // The position is kept in the item view's tag; odd and even columns get mirrored margins
            val p = holder!!.itemView.tag as Int
            // Position 0 (left column) gets start 12dp and end 8dp, and position 1 (right column)
            // gets start 8dp and end 12dp. That gives 12dp outer edges and a 16dp gap between the
            // two cards.
            when (p % 2) {
                1 -> {
                    (holder.getView(ViewIds.itemContainer).layoutParams as LinearLayout.LayoutParams).apply {
                        marginStart = CommonUtils.dpToPx(context, 8f).toInt()
                        marginEnd = CommonUtils.dpToPx(context, 12f).toInt()
                        holder.getView(ViewIds.itemContainer).layoutParams = this
                    }
                }
                else -> {
                    (holder.getView(ViewIds.itemContainer).layoutParams as LinearLayout.LayoutParams).apply {
                        this.marginEnd = CommonUtils.dpToPx(context, 8f).toInt()
                        this.marginStart = CommonUtils.dpToPx(context, 12f).toInt()
                        holder.getView(ViewIds.itemContainer).layoutParams = this
                    }
                }
            }
            Glide.with(context).load(item.cover).into(holder.getImageView(ViewIds.coverImage))
            holder.getView(ViewIds.liveIndicator).visibility = View.VISIBLE
            holder.getTextView(ViewIds.usernameText).text = item.username
            holder.getTextView(ViewIds.countText).text = CommonUtils.formatCount(item.viewer)
            holder.getTextView(ViewIds.descText).text = item.league_name_zh + " " + item.home_team_zh + " VS " + item.away_team_zh
            // The avatar is cropped to a circle, and the default avatar is used both while loading
            // and when loading fails.
            Glide.with(context).load(item.face).apply(RequestOptions().circleCrop().placeholder(DrawableIds.defaultAvatar).error(DrawableIds.defaultAvatar))
                .transform(CircleCrop()).into(holder.getImageView(ViewIds.avatarImage))
        }
    }

}
