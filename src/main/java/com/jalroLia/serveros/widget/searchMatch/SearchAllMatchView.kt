/*
 * Fills a search summary panel from one SearchAllBallEntity. setData clears the three item
 * containers, hides or shows each section, then inflates at most two anchor rows and at most two
 * live match cards. The constructor wires the three section views to post IndexHolder events with
 * 1, 3 and 2 on the default EventBus. Row and card clicks go to companion functions that receive
 * this view and start UserDetailsActivity or LiveActivity with extras. The panel's own views are
 * fetched through findCachedView and its viewCache map.
 */
package com.jalroLia.serveros.widget.searchMatch

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.base.ColorRes
import app.base.DrawableIds
import app.base.LayoutIds
import app.base.ViewIds
import app.event.IndexHolder
import app.login.checkLogin
import app.util.CommonUtils
import app.util.TimeFormatUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.jalroLia.serveros.entity.SearchAllBallData
import com.jalroLia.serveros.entity.live.TVUser
import com.jalroLia.serveros.module.contact.UserDetailsActivity
import com.jalroLia.serveros.module.live.LiveActivity
import com.jalroLia.serveros.widget.BaseLayout
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.internals.AnkoInternals

class SearchAllMatchView : BaseLayout {

    /**
     * Holds views already found by id; only non-null results are stored, and entries are never
     * removed.
     */
    private val viewCache = mutableMapOf<Int, View>()

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * The !! lookups need the section views to exist once the BaseLayout constructor has returned;
     * otherwise construction throws.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        (findCachedView(ViewIds.anchorSection))!!.setOnClickListener { onSectionOneClick(it) }
        (findCachedView(ViewIds.liveSection))!!.setOnClickListener { onSectionThreeClick(it) }
        (findCachedView(ViewIds.extraSection))!!.setOnClickListener { onSectionTwoClick(it) }
    }

    override fun getLayoutId(): Int {
        return LayoutIds.searchAllMatchView
    }

    /**
     * Can be called again with new data, because the containers are emptied first and old rows
     * never pile up. A null entity hides all three sections. Otherwise the extra section keeps its
     * visibility, and each of the other two shows only when its list is non-empty.
     */
    @SuppressLint("SetTextI18n")
    fun setData(data: SearchAllBallData.SearchAllBallEntity?) {

        (findCachedView(ViewIds.liveContainer) as LinearLayout).removeAllViews()


        (findCachedView(ViewIds.extraContainer) as LinearLayout).removeAllViews()

        (findCachedView(ViewIds.anchorContainer) as LinearLayout).removeAllViews()



        if (data == null) {
            (findCachedView(ViewIds.anchorSection))!!.visibility = View.GONE
            (findCachedView(ViewIds.liveSection))!!.visibility = View.GONE
            (findCachedView(ViewIds.extraSection))!!.visibility = View.GONE
            return
        }

        if (data.anchor_list.isNullOrEmpty()) {
            (findCachedView(ViewIds.anchorSection))!!.visibility = View.GONE
        } else {
            (findCachedView(ViewIds.anchorSection))!!.visibility = View.VISIBLE
            for (user in data.anchor_list) {
                // This uses continue rather than break: once two rows exist, the remaining users
                // are skipped, so at most two anchors appear.
                if ((findCachedView(ViewIds.anchorContainer) as LinearLayout).childCount >= 2) continue
                // The row is inflated with no parent, so the layout params passed to addView below
                // set its size.
                val buddyView = inflate(context, LayoutIds.searchAnchorItem, null)
                Glide.with(context)
                    .load(user.avatar)
                    .apply(RequestOptions.placeholderOf(DrawableIds.defaultAvatar).error(DrawableIds.defaultAvatar))
                    .into(buddyView.findViewById<ImageView>(ViewIds.avatar))
                buddyView.findViewById<TextView>(ViewIds.nickname).text = user.nickname
                // This liveSection is looked up inside the row, not through findCachedView, so it
                // toggles the row's own view with that id and leaves the panel's section
                // untouched.
                if (user.live.isNullOrEmpty()) {
                    (buddyView.findViewById<View>(ViewIds.liveSection))!!.visibility = View.GONE
                } else {
                    (buddyView.findViewById<View>(ViewIds.liveSection))!!.visibility = View.VISIBLE
                }
                buddyView.findViewById<TextView>(ViewIds.onlineStatus).text = if (user.state == 1) {
                    "在线"
                } else {
                    // logout_timestamp is compared with the current time in seconds. A logout at
                    // 996,400 with the clock at 1,000,000 passes 3,600 to the formatter.
                    TimeFormatUtils.formatOnlineStatus(System.currentTimeMillis() / 1000 - user.logout_timestamp)
                }
                buddyView.findViewById<View>(ViewIds.offlineMark).visibility =
                    if (user.state == 1) View.GONE else View.VISIBLE
                // The dot is selected exactly when offlineMark is shown, that is, when state is
                // not 1.
                buddyView.findViewById<View>(ViewIds.statusDot).isSelected = !(user.state == 1)
                buddyView.setOnClickListener { onAnchorItemClick(user, this, it) }
                // Each row is 66dp tall, for example 198px at density 3.
                val params = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, (66 * context.resources.displayMetrics.density).toInt()
                )
                (findCachedView(ViewIds.anchorContainer) as LinearLayout).addView(buddyView, params)
            }
        }

        if (data.ball.isNullOrEmpty()) {
            (findCachedView(ViewIds.liveSection))!!.visibility = View.GONE
            (findCachedView(ViewIds.liveDivider))!!.visibility = View.GONE
        } else {
            (findCachedView(ViewIds.liveDivider))!!.visibility = View.VISIBLE
            (findCachedView(ViewIds.liveSection))!!.visibility = View.VISIBLE

            // Two cards share the screen width minus 40dp, and the margins set below use up those
            // 40dp: 12dp before the first card, 16dp between the cards, and 12dp after the second.
            // At 1080px and density 3, each card is (1080 - 120) / 2 = 480px wide.
            val horWidth: Int =
                (((context.resources.displayMetrics.widthPixels - context.resources.displayMetrics.density * 40) / 2f)).toInt()

            // return@forEachIndexed skips only the current element, so indices above 1 add
            // nothing.
            data.ball.forEachIndexed { index, _ ->

                if (index > 1) return@forEachIndexed

                val buddyView = inflate(context, LayoutIds.liveMatchItem, null)
                buddyView.setBackgroundColor(ContextCompat.getColor(context, ColorRes.liveItemBackground))
                buddyView.findViewById<View>(ViewIds.liveTag).visibility = View.GONE
                val params = LinearLayout.LayoutParams(
                    horWidth, LinearLayout.LayoutParams.WRAP_CONTENT
                )


                if (index == 0) {
                    params.marginStart = (12 * context.resources.displayMetrics.density).toInt()
                } else {
                    params.marginStart = (16 * context.resources.displayMetrics.density).toInt()
                    params.marginEnd = (12 * context.resources.displayMetrics.density).toInt()
                }

                Glide.with(context)
                    .load(data.ball[index].cover)
                    .into(buddyView.findViewById<ImageView>(ViewIds.cover))

                // The face is loaded as a bitmap and circle-cropped. Unlike the anchor avatars, it
                // has no placeholder or error drawable.
                Glide.with(context).asBitmap()
                    .load(data.ball[index].face)
                    .transform(CircleCrop())
                    .into(buddyView.findViewById<ImageView>(ViewIds.avatar))

                buddyView.findViewById<TextView>(ViewIds.username).text = data.ball[index].username
                buddyView.findViewById<TextView>(ViewIds.viewerCount).text =
                    CommonUtils.formatCount(data.ball[index].viewer)
                buddyView.findViewById<View>(ViewIds.matchInfo).visibility = View.VISIBLE
                // The title joins the league, the home team, VS and the away team with spaces.
                buddyView.findViewById<TextView>(ViewIds.matchTitle).text =
                    data.ball[index].league_name_zh + " " + data.ball[index].home_team_zh + " VS " + data.ball[index].away_team_zh

                // The listener keeps the entity and index, and onBallItemClick reads
                // data.ball[index] again when the card is tapped.
                buddyView.setOnClickListener {
                    onBallItemClick(this, data, index, it)
                }
                (findCachedView(ViewIds.liveContainer) as LinearLayout).addView(buddyView, params)
            }
        }
    }

    /**
     * Companion functions have no instance, so each click handler receives the SearchAllMatchView
     * to get its context.
     */
    companion object {
        private fun onSectionOneClick(v: View) {
            EventBus.getDefault().post(IndexHolder(1))
        }

        private fun onSectionThreeClick(v: View) {
            EventBus.getDefault().post(IndexHolder(3))
        }

        private fun onSectionTwoClick(v: View) {
            EventBus.getDefault().post(IndexHolder(2))
        }

        private fun onAnchorItemClick(user: TVUser, searchAllMatchView: SearchAllMatchView, v: View) {
            // Users with no live entry need a login first; if checkLogin returns false, nothing is
            // started.
            if (user.live.isNullOrEmpty()) {
                if (!checkLogin(searchAllMatchView.context, true)) return

                AnkoInternals.internalStartActivity(
                    searchAllMatchView.context, UserDetailsActivity::class.java, arrayOf<Pair<String, Any?>>(
                        "uid" to user.uid
                    )
                )
            } else {
                // Any LiveActivity already open is closed before the new one starts. Only the
                // first live entry supplies the id, the type and the stream url.
                LiveActivity.getInstance()?.closeActivity()
                AnkoInternals.internalStartActivity(
                    searchAllMatchView.context,
                    LiveActivity::class.java,
                    arrayOf<Pair<String, Any?>>(
                        "id" to user.live[0].tournament_id,
                        "type" to user.live[0].tournament_type,
                        "data" to TVUser().apply {
                            url = user.live[0].url
                            member_id = user.member_id
                        }
                    )
                )
            }
        }

        private fun onBallItemClick(
            searchAllMatchView: SearchAllMatchView,
            data: SearchAllBallData.SearchAllBallEntity,
            index: Int,
            v: View
        ) {
            // Unlike the anchor path, this passes a state extra and does not check login.
            AnkoInternals.internalStartActivity(
                searchAllMatchView.context,
                LiveActivity::class.java,
                arrayOf<Pair<String, Any?>>(
                    "id" to data.ball[index].tournament_id,
                    "state" to data.ball[index].state,
                    "type" to data.ball[index].type,
                    "data" to TVUser().apply {
                        url = data.ball[index].url
                        member_id = data.ball[index].member_id
                    }
                ))
        }
    }

    // Looks a view up by id once and keeps it for later calls.
    private fun findCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }

}
