/*
 * Binds per-player basketball stat rows for two rounds held in one list. setRoundCounts marks
 * where the second round begins so a second title and a fresh stripe pattern appear there. When a
 * header view exists, adapter positions are shifted back by one so data index 0 is the first
 * player.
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

class BasketStatsAdapter(context: Context, layoutResId: Int, data: List<BasketLeaguePlayerBean>, head: View?, footer: View?) :
    BaseItemAdapter<BasketLeaguePlayerBean>(context, layoutResId, data, head, footer) {

    var headView: View? = head
    var firstRound = 0
    var secondRound = 0

    override fun convert(helper: BaseViewHolder, item: BasketLeaguePlayerBean) {
        // Subtracts the header row so position is the index into the player data.
        val position = if (headView != null) helper.adapterPosition - 1 else helper.adapterPosition

        val rl = helper.getView(ViewIds.rlRoundTitle)
        // Index 0 gets the first-round title and index firstRound the second-round title. If
        // firstRound is 0, the first branch wins and no second title appears.
        if (position == 0) {
            rl.visibility = View.VISIBLE
            helper.getTextView(ViewIds.tvRoundTitle).text = context.getString(StringIds.roundFirst)
        } else if (position == firstRound) {
            rl.visibility = View.VISIBLE
            helper.getTextView(ViewIds.tvRoundTitle).text = context.getString(StringIds.roundSecond)
        } else {
            rl.visibility = View.GONE
        }

        val tvNo = helper.getView(ViewIds.llPlayerRow)
        // True for even indexes. These are striped except at 0, at firstRound, and at firstRound -
        // 1 when secondRound > 0. Example: firstRound 4 and secondRound 3 stripe index 2 and 6;
        // index 4 stays rowDefault.
        if ((position + 1) % 2 != 0) {
            if (position == 0 || position == firstRound || (secondRound > 0 && position == firstRound - 1)) {
                tvNo.setBackgroundResource(ColorRes.rowDefault)
            } else {
                tvNo.setBackgroundResource(ColorRes.rowStriped)
            }
        } else {
            tvNo.setBackgroundResource(ColorRes.rowDefault)
        }

        helper.getTextView(ViewIds.tvPlayer).text = item.player
        helper.getTextView(ViewIds.tvPlayTime).text = "${item.playtime}‘"
        helper.getTextView(ViewIds.tvPoints).text = item.score.toString()
        // Rebounds shown as the sum of attack and defend.
        helper.getTextView(ViewIds.tvRebounds).text = (item.attack + item.defend).toString()
        helper.getTextView(ViewIds.tvAssists).text = item.helpattack.toString()
        helper.getTextView(ViewIds.tvBlocks).text = item.cover.toString()
        helper.getTextView(ViewIds.tvSteals).text = item.rob.toString()
        helper.getTextView(ViewIds.tvTurnovers).text = item.misplay.toString()
    }

    /**
     * Only stores the counts; rows already bound keep their old titles and stripes until they are
     * bound again.
     */
    fun setRoundCounts(first: Int, second: Int) {
        this.firstRound = first
        this.secondRound = second
    }
}
