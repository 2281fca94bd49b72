/*
 * Lists player names for a single round. The first row carries a round title whose text is chosen
 * by isFirst, and odd rows are striped except the last one.
 */
package f.o.a.basket

import android.content.Context
import android.view.View
import app.base.ColorRes
import app.base.StringIds
import app.base.ViewIds
import app.score.adapter.BaseItemAdapter
import app.score.adapter.BaseViewHolder
import com.jalroLia.serveros.entity.BasketLeaguePlayerBean

class BasketRankAdapter(context: Context, layoutResId: Int, data: List<BasketLeaguePlayerBean>, isFirstRound: Boolean) :
    BaseItemAdapter<BasketLeaguePlayerBean>(context, layoutResId, data) {

    /**
     * A var, so a change shows up only when rows are bound again.
     */
    var isFirst: Boolean = isFirstRound

    override fun convert(helper: BaseViewHolder, item: BasketLeaguePlayerBean) {
        val position = helper.adapterPosition

        val tvTitle = helper.getTextView(ViewIds.tvRoundTitle)
        // Safe calls let a row layout without these views be bound without error.
        tvTitle?.let {
            if (position == 0) {
                it.visibility = View.VISIBLE
                it.text = if (isFirst) context.getString(StringIds.roundFirst) else context.getString(StringIds.roundSecond)
            } else {
                it.visibility = View.GONE
            }
        }

        val tvPlayer = helper.getTextView(ViewIds.tvPlayer)
        tvPlayer?.let {
            // With 4 items, position 1 gets rowAlternate; position 3 is the last row and stays
            // rowDefault. Positions 0 and 2 are always rowDefault.
            if (position % 2 != 0) {
                if (position + 1 != data.size) {
                    it.setBackgroundResource(ColorRes.rowAlternate)

                } else {
                    it.setBackgroundResource(ColorRes.rowDefault)
                }
            } else {
                it.setBackgroundResource(ColorRes.rowDefault)
            }

            it.text = item.player
        }
    }
}
