/*
 * Shows searched live broadcasts in a two-column grid with a full-width header. Tapping a
 * broadcast closes any open `LiveActivity` and starts a new one for that broadcast. As in the
 * anchor list, the view and adapter share one list that `setData` refills in place before toggling
 * the empty or content state. The adapter also holds the parent view, so avatar loads are bound to
 * it.
 */
package com.jalroLia.serveros.widget.searchMatch

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import org.lorletix.cytrituu.R
import app.score.adapter.BaseItemAdapter
import app.score.adapter.BaseViewHolder
import com.jalroLia.serveros.entity.LiveInfoBean as SearchLiveBean
import com.jalroLia.serveros.entity.live.TVUser
import com.jalroLia.serveros.module.live.LiveActivity
import app.util.CommonUtils
import com.jalroLia.serveros.widget.BaseLayout
import com.jalroLia.serveros.widget.TransLayout
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import org.jetbrains.anko.internals.AnkoInternals

class SearchLivingView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?=null, defStyleAttr: Int=0)
    : BaseLayout(context, attrs, defStyleAttr){

    private val headerView: View
    private val data by lazy { ArrayList<SearchLiveBean>() }
    private val adapter: BaseItemAdapter<SearchLiveBean>

    init {
        val rvData = findViewById<RecyclerView>(R.id.recyclerView)
        // The span count of 2 must match the 2 returned by `getSpanSize` for the header, or the
        // header would not fill a whole row.
        rvData.layoutManager = GridLayoutManager(context,2)

        headerView = LayoutInflater.from(context)
            .inflate(R.layout.layout_search_header,rvData,false)

        // `this` is passed as `parentView` so that `Glide.with(parentView)` ties avatar requests
        // to this view.
        adapter = SearchLivingAdapter(context,this, R.layout.item_search_living, data,headerView)
        rvData.adapter = adapter

        // The header takes the full row, items take one column each
        (rvData.layoutManager as GridLayoutManager).spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(i: Int): Int {
                return if (adapter.isHeaderPosition(i)) 2 else 1
            }
        }
        adapter.setOnItemClickListener{ view, position ->
            onItemClick(context,view,position)
        }

    }
    private fun onItemClick(context: Context, view: View, position: Int){
        LiveActivity.act?.closeActivity()
        val item = data[position]
        val tvUser = TVUser().apply {
            // Unlike the anchor list, the broadcast's own `state` is also sent as an extra
            // alongside the `TVUser`.
            this.url = item.url
            member_id = item.member_id
        }
        AnkoInternals.internalStartActivity(
            context,
            LiveActivity::class.java, arrayOf(
                Pair("id",item.tournament_id),
                Pair("state",item.state),
                Pair("type",item.type),
                Pair("data",tvUser))
        )
    }

    override fun getLayoutId(): Int = R.layout.view_search_result

    /**
     * A null or empty argument clears the grid and shows the empty state.
     */
    fun setData(data: List<SearchLiveBean>?){
        this.data.clear()
        if(data!=null)this.data.addAll(data)
        this.adapter.notifyDataSetChanged()
        if(this.data.isEmpty()){
            findViewById<TransLayout>(R.id.transLayout).showEmpty()
        }else{
            findViewById<TransLayout>(R.id.transLayout).showContent()
        }
    }

    class SearchLivingAdapter(private val context: Context, private val parentView: SearchLivingView, layoutId: Int, data: ArrayList<SearchLiveBean>, headerView: View)
        : BaseItemAdapter<SearchLiveBean>(context,layoutId, data,null,headerView){
        override fun convert(helper: BaseViewHolder, item: SearchLiveBean) {
            val layoutParams = helper.getView(R.id.itemContent)
                .layoutParams as LinearLayout.LayoutParams
            // Mirror the side margins for the two grid columns
            if(helper.itemView.tag as Int % 2 == 1){
                layoutParams.marginStart = CommonUtils.dpToPx(context,8F).toInt()
                layoutParams.marginEnd = CommonUtils.dpToPx(context,12F).toInt()
            }else{
                layoutParams.marginEnd = CommonUtils.dpToPx(context,8F).toInt()
                layoutParams.marginStart = CommonUtils.dpToPx(context,12F).toInt()
            }
            // The params are assigned back so the view lays out again with the new margins.
            helper.getView(R.id.itemContent).layoutParams = layoutParams
            Glide.with(context).load(item.cover).apply(
                RequestOptions().placeholder(R.drawable.default_cover)
            ).into(helper.getImageView(R.id.ivCover))
            // The avatar is loaded as a bitmap and circle-cropped, with no placeholder.
            Glide.with(parentView).asBitmap().load(item.face).transform(CircleCrop())
                .into(helper.getImageView(R.id.ivAvatar))
            helper.getTextView(R.id.tvUsername).text = item.username
            // `formatCount` turns the raw viewer number into display text.
            helper.getTextView(R.id.tvViewer).text = CommonUtils.formatCount(item.viewer)
            helper.getView(R.id.viewerIcon).visibility = View.VISIBLE
            // The title joins the league, home team and away team fields with spaces and "VS".
            helper.getTextView(R.id.tvTitle).text = "${item.league_name_zh} ${item.home_team_zh} VS ${item.away_team_zh}"
            // Visibility is set on every bind, so recycled rows always show the viewer count and
            // its icon.
            helper.getTextView(R.id.tvViewer).visibility = View.VISIBLE
        }

    }
}
