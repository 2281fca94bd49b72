/*
 * Binds one row of a round's player-name column. Only the row at adapter position 0 shows the
 * round title, chosen by isFirstRound, and every row shows the player's name.
 */
package app.base.adapter

import android.content.Context
import android.view.View
import app.base.StringIds
import app.base.ViewIds
import app.score.adapter.BaseItemAdapter
import app.score.adapter.BaseViewHolder
import com.jalroLia.serveros.entity.BasketLeaguePlayerBean

/**
 * Fixed player-name column beside BasketRankAdapter's rows (both share one list); the first row
 * carries the round title.
 */
class PlayerListAdapter(context: Context, layoutResId: Int, data: List<BasketLeaguePlayerBean>, private val isFirstRound: Boolean) :
    BaseItemAdapter<BasketLeaguePlayerBean>(context, layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: BasketLeaguePlayerBean) {
        // Rows other than position 0 must hide the title explicitly, because a reused holder that
        // once showed the first row would otherwise keep its title visible.
        helper.getTextView(ViewIds.tvRoundTitle)?.let {
            if (helper.adapterPosition == 0) {
                it.visibility = View.VISIBLE
                it.text = context.getString(if (isFirstRound) StringIds.roundFirst else StringIds.roundSecond)
            } else {
                it.visibility = View.GONE
            }
        }
        helper.getTextView(ViewIds.tvPlayer)?.text = item.player
    }
}
