/*
 * Shows searched anchors as a vertical list under a header and opens either a profile or a live
 * stream when one is tapped. The view and its adapter share one list. `setData` refills that list
 * in place, tells the adapter to redraw, and then switches the `TransLayout` between its empty and
 * content states. A click reads the tapped anchor from the same list. Anchors with no live entries
 * go to `UserDetailsActivity` after a login check, and the rest go to `LiveActivity`.
 */
package com.jalroLia.serveros.widget.searchMatch

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import org.lorletix.cytrituu.R
import app.score.adapter.BaseItemAdapter
import app.score.adapter.BaseViewHolder
import app.login.checkLogin
import com.jalroLia.serveros.entity.live.TVUser
import com.jalroLia.serveros.module.contact.UserDetailsActivity
import com.jalroLia.serveros.module.live.LiveActivity
import app.util.TimeFormatUtils
import com.jalroLia.serveros.widget.BaseLayout
import com.jalroLia.serveros.widget.TransLayout
import org.jetbrains.anko.internals.AnkoInternals

class SearchAnchorView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?=null, defStyleAttr: Int=0)
    : BaseLayout(context, attrs, defStyleAttr){

    /**
     * The adapter receives this same instance, so `setData` must clear and refill it rather than
     * replace it. Otherwise the adapter would keep showing the old rows.
     */
    private val data by lazy { ArrayList<TVUser>() }
    private val adapter: BaseItemAdapter<TVUser>

    init {
        val rvData = findViewById<RecyclerView>(R.id.recyclerView)
        rvData.layoutManager = LinearLayoutManager(context)

        val headerView = LayoutInflater.from(context)
            .inflate(R.layout.layout_search_header,rvData,false)

        adapter = SearchAnchorAdapter((context),headerView, R.layout.item_search_anchor, data)
        rvData.adapter = adapter

        adapter.setOnItemClickListener { view, position ->
            onItemClick(context,view,position)
        }
    }

    private fun onItemClick(context: Context, view: View, position: Int){
        val anchor = data[position]
        val live = anchor.live
        // Anchors that are not live open their profile; live anchors open their stream
        if(live.isNullOrEmpty()){
            // The profile opens only when `checkLogin` returns true. Nothing happens otherwise.
            if(checkLogin(context,true)){
                AnkoInternals.internalStartActivity(
                    context,
                    UserDetailsActivity::class.java,
                    arrayOf(Pair("uid", data[position].uid))
                )
            }
        }else{
            // Any `LiveActivity` held in `act` is closed before a new one is started.
            LiveActivity.act?.closeActivity()
            // Only the first live entry is used. The branch guarantees the list has at least one
            // element.
            val anchorLive = live[0]
            // The `TVUser` extra carries only the stream `url` and `member_id`, not the whole
            // anchor record.
            val tvUser = TVUser().apply {
                this.url = anchorLive.url
                member_id = data[position].member_id
            }
            AnkoInternals.internalStartActivity(
                context,
                LiveActivity::class.java, arrayOf(
                    Pair("id",anchorLive.tournament_id),
                    Pair("type",anchorLive.tournament_type),
                    Pair("data",tvUser))
            )
        }
    }

    override fun getLayoutId(): Int = R.layout.view_search_result

    fun setData(data: List<TVUser>?){
        this.data.clear()
        if(data!=null)this.data.addAll(data)
        adapter.notifyDataSetChanged()
        // A null argument also ends up here with an empty list, so the empty state is shown.
        if(this.data.isEmpty()){
            findViewById<TransLayout>(R.id.transLayout).showEmpty()
        }else{
            findViewById<TransLayout>(R.id.transLayout).showContent()
        }
    }

    class SearchAnchorAdapter(private val context: Context, private val headerView: View,layoutId: Int, data: ArrayList<TVUser>)
        : BaseItemAdapter<TVUser>(context,layoutId, data,null,headerView){
        override fun convert(helper: BaseViewHolder, item: TVUser) {
            Glide.with(context).load(item.avatar).apply(
                RequestOptions.placeholderOf(R.mipmap.default_avatar)
                    .error(R.mipmap.default_avatar)
            ).into(helper.getImageView(R.id.ivAvatar))
            helper.getTextView(R.id.tvNickname).text = item.nickname

            val live = item.live

            helper.getView(R.id.liveTag).visibility = if(live.isNullOrEmpty()) View.GONE else View.VISIBLE
            // `state == 1` counts as online. It hides the offline layout, shows the fixed online
            // label and leaves `statusDot` unselected. Any other state shows all three offline
            // cues.
            helper.getView(R.id.layoutOffline).visibility = if(item.state==1) View.GONE else View.VISIBLE
            helper.getTextView(R.id.tvOnlineState).text = if(item.state==1) "在线"
                else TimeFormatUtils. formatOnlineStatus(System.currentTimeMillis()/1000-item.logout_timestamp)
            helper.getView(R.id.statusDot).isSelected = item.state!=1
        }

    }
}
